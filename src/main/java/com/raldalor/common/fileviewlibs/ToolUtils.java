/*
 * Finds files on storage by name ending or by their first bytes, caches small video thumbnails,
 * and sends file lists back to a Weex script. searchFile walks a folder tree recursively and
 * checks FileSearchModule's static flag for its kind, so clearing that flag halts the walk. It
 * picks files through isTargetFile, which chooses between name matching and a header check built
 * on byte2HexStr, and passes FileInfo batches into the search thread's curList. getVideoThumb uses
 * digest and getVideoThumbnail to store one JPEG per video path in a libs_videoThumb folder, which
 * searchFile skips. jsonBack serializes a list on a new thread and delivers it through a Handler.
 */
package com.raldalor.common.fileviewlibs;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ToolUtils {

    /**
     * Holds the external storage root until getVideoThumb runs, which resets it on every call to
     * that root plus "/libs_videoThumb/".
     */
    static String thumbDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Returns true unconditionally, with no time check of any kind.
     */
    public static boolean isTimeOK() {
        return true;
    }

    public static void searchFile(FileSearchThread fileThread, File folder, int kind, int scanType, int count, List<FileInfo> arrayList, String[] targets) {
        // The flag is checked on every recursive call, so clearing it stops the walk at the next
        // folder entered. Other kind values are never stopped this way.
        if( kind == 1 ){
            if( !FileSearchModule.SEARCH_FLAG1 ){
                return;
            }
        }else if( kind == 2 ){
            if( !FileSearchModule.SEARCH_FLAG2 ){
                return;
            }
        }else if( kind == 3 ){
            if( !FileSearchModule.SEARCH_FLAG3 ){
                return;
            }
        }else if( kind == 4 ){
            if( !FileSearchModule.SEARCH_FLAG4 ){
                return;
            }
        }
        try {
            File[] folderFiles = folder.listFiles();
            // listFiles gives null for an unreadable folder or a plain file, so both end this
            // branch of the walk quietly.
            if (folderFiles == null || folderFiles.length <= 0) {
                return;
            }
            for (int i = 0; i < folderFiles.length; i++){
                // A missing entry reports length 0, so this skips entries that vanished after the
                // folder was listed.
                if( !folderFiles[i].exists() && folderFiles[i].length() < 500000 ){
                    continue;
                }
                // Keeps the thumbnails written by getVideoThumb out of the results.
                if( folderFiles[i].getAbsolutePath().contains("libs_videoThumb") ){
                    continue;
                }
                if (folderFiles[i].isDirectory()) {
                    searchFile( fileThread, folderFiles[i], kind, scanType, count, arrayList, targets );
                }else{
                    if( isTargetFile(scanType,folderFiles[i],targets) ){
                        FileInfo fileInfo = new FileInfo();
                        String path = folderFiles[i].getAbsolutePath();
                        if(path.endsWith("/")){
                            path = path.substring(0,path.length() - 1);
                        }
                        // Takes the last path segment as the title, so "/sdcard/DCIM/a.mp4" gives
                        // "a.mp4".
                        fileInfo.setTitle( path.substring(path.lastIndexOf("/") + 1));
                        fileInfo.setPath(path);
                        fileInfo.setDate(folderFiles[i].lastModified());
                        fileInfo.setSize(folderFiles[i].length());
                        arrayList.add(fileInfo);
                        Log.d("tag", "数组大小" + arrayList.size());
                        // Matches are handed over in batches. A copy goes to fileThread.curList once
                        // count matches accumulate, and the list is cleared. A final batch smaller
                        // than count stays in arrayList for the caller.
                        if (arrayList.size() >= count) {
                            List<FileInfo> arrayListNew = new ArrayList<>();
                            arrayListNew.addAll(arrayList);
                            fileThread.curList.add(arrayListNew);
                            arrayList.clear();
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isTargetFile(int scanType, File file, String[] targets){
        // Type 0 matches on the name; every other value, including unknown ones, matches on file
        // content.
        switch (scanType){
            case 0:
                return isTargetFile(file, targets);
            case 1:
                return isTargetFileByHeader(file, targets);
            case 2:
                return isTargetFileByHeader(file, targets);
            default:
                return isTargetFileByHeader(file, targets);
        }
    }

    /**
     * Compares against the lower-cased absolute path, so targets must be lower case: ".jpg"
     * matches "/x/IMG.JPG" but ".JPG" never matches anything. An empty targets array gives false.
     */
    public static boolean isTargetFile(File file, String[] targets) {
        if (file == null) {
            return false;
        }
        for (int j = 0;j < targets.length;j ++){
            if( file.getAbsolutePath().toLowerCase().endsWith( targets[j] ) ){
                return true;
            }
        }
        return  false;
    }

    /**
     * Matches on file content rather than name. A single read of up to 1024 bytes is made, and
     * entries in targets must be upper-case hex prefixes, where nn stands for any one byte.
     */
    public static boolean isTargetFileByHeader(File file, String[] targets) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            nRead = fis.read(data);
            // A zero-length file reads -1, leaves bos empty and returns false below.
            if (nRead != -1) {
                bos.write(data, 0, nRead);
            }
            byte[] bytes = bos.toByteArray();
            if (bytes == null || bytes.length <= 0) {
                bos.close();
                fis.close();
                return false;
            }
            String hex = byte2HexStr(bytes);
            for (int i = 0; i < targets.length; i++) {
                // For example, the target "ABnnCD" becomes the pattern "AB[0-9A-F]{2}CD.*", which
                // matches hex "AB12CD..." but not "AB12CE...".
                if (hex.matches(targets[i].replace("nn", "[0-9A-F]{2}") + ".*")) {
                    bos.close();
                    fis.close();
                    return true;
                }
            }
            bos.close();
            fis.close();
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * 二进制转字符串
     */
    public static String byte2HexStr(byte[] b) {
        String hs = "";
        String stmp = "";
        // Encodes at most the first 9 bytes, so the string is at most 18 characters, and a header
        // target longer than 9 bytes can never match.
        for (int n = 0; n < 9 && n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            // Pads single digits, so byte 0x0A becomes "0A" rather than "A".
            hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return hs.toUpperCase();
    }

    public static String getVideoThumb(String path) {
        thumbDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        thumbDir = thumbDir + "/libs_videoThumb/";
        // The cache name is the MD5 of the full path, so each video path maps to one fixed file.
        String thumbPath = thumbDir + digest(path);
        File saveFile = new File(thumbPath);
        if(saveFile.exists())
        {
            // A zero-length file is an earlier attempt that wrote nothing, so it is deleted and
            // the thumbnail is built again.
            if(saveFile.length() > 0){
                return thumbPath;
            }else{
                saveFile.delete();
            }
        }
        File thumb = new File(thumbDir);
        if(!thumb.exists()){
            thumb.mkdirs();
        }
        try {
            // The empty file is created before decoding; if no bitmap comes back it stays empty,
            // "" is returned, and the next call retries.
            saveFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap myBitmap = getVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND, 96,96);
        if (myBitmap != null && !myBitmap.isRecycled()) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(saveFile.exists()){
                return saveFile.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Returns null when decoding throws anything, since every Throwable is swallowed.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int kind, int width, int height) {
        Bitmap bitmap = null;
        // 获得视频缩略图
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            if (width > 0 && height > 0) {
                // OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the scaled bitmap
                // returned here may be used.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Throwable throwable) {
        }
        return bitmap;
    }

    /**
     * 获取MD5加密字符串
     */
    public static String digest(String path) {
        try {
            //获得一个信息摘要器
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] result = messageDigest.digest(path.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                //获取字节的低八位有效值
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                // Pads bytes below 16, so 0x05 becomes "05" and the output length stays fixed.
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void jsonBack(JSCallback jsCallback,Handler handler,List<FileInfo> curList){
        // Serializes on a new thread so that building JSON for a large list does not block the
        // caller; curList should not be changed until serialization has finished.
        new Thread(){
            @Override
            public void run() {
                final String str= JSONObject.toJSONString(curList);
                // Posting runs the callback on the Handler's thread. invokeAndKeepAlive lets the
                // same callback receive later batches.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback.invokeAndKeepAlive(str);
                    }
                });
            }
        }.start();
    }

}
