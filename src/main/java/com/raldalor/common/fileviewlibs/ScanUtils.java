/*
 * Searches storage for one kind of file and feeds a FileSearchThread. Each scan method picks a
 * match list by scanType (0 the extension list, 1 the header list) and where to look by scanFrom
 * (1 the external storage root, 2 or 3 a fixed directory list). It calls ToolUtils.searchFile with
 * the thread, kind number, count and a shared temp list. It then queues what temp holds as one
 * batch and calls setRunFlag with its kind number. The four methods differ only in arrays and kind
 * number: 1 images, 2 videos, 3 audio, 4 documents.
 */
package com.raldalor.common.fileviewlibs;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanUtils {
    //微信、QQ目录
    static final String[] wxPath = {"/tencent/MicroMsg/", "/Android/data/com.tencent.mm"};
    /**
     * Each entry is a directory suffix that the scan methods prefix with /storage, falling back to
     * /sdcard.
     */
    static final String[] qqPath = {"/tencent/MobileQQ", "/Android/data/com.tencent.mobileqq"};
    //图片后缀名
    static final String[] picExtension = {"png", "jpg", "jpeg", "gif", "bmp"};
    //图片文件头
    static final String[] picHeaderValue = {"89504E", "FFD8FF", "47494638", "424D"};
    //视频后缀名
    static final String[] videoExtension = {"mp4", "avi", "3gp", "flv", "mpeg", "rmvb"};
    //视频文件头
    static final String[] videoHeaderValue = {"0000001866", "41564920", "000000nn66", "464C5601", "000001B3", "2E524D46"};
    //音频后缀名
    static final String[] voiceExtension = {"mp3", "wma", "amr", "aac", "m4a"};
    //音频文件头
    static final String[] voiceHeaderValue = {"494433", "FFFB50", "3026B2", "2321414D52", "FFF14C", "2321414D52", "000000206674"};
    //文档后缀名
    static final String[] doctExtension = {"doc", "docx", "docm", "dotx", "dotm", "xls", "xlsx", "xlsm", "xlstx", "xlstm", "xlsb", "ppt", "pptx", "pptm", "ppsx", "potx", "potm", "ppam", "pdf","pdfx", "zip", "gz", "rtf"};
    //文档文件头
    static final String[] doctHeaderValue = {"0D444F43", "1234567890FF", "31BE000000AB", "7FFE340A", "D0CF11E0", "0902060000", "D0CF11", "D0CF11E0", "000000206674","D0CF11", "255044", "504B03", "7B5C72"};

    public static void scanImage(FileSearchThread fileThread, int scanFrom, int scanType, int count) {
        String[] header = null;
        List<FileInfo> temp = new ArrayList<>();
        switch (scanType) {
            case 0:
                header = picExtension;
                break;
            case 1:
                header = picHeaderValue;
                break;
        }
        String[] filePath = null;
        switch (scanFrom) {
            case 1:
                // scanFrom 1 searches the external storage root once. If the root does not exist,
                // nothing is searched, but the flag is still cleared below.
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(filepath);
                if (file.exists()) {
                    // Kind 1 marks this as an image scan for searchFile and matches the setRunFlag
                    // call below.
                    ToolUtils.searchFile(fileThread, file, 1, scanType, count, temp, header);
                    if (temp.size() > 0) {
                        // Queues a copy of temp as the final batch, kept apart from the list
                        // searchFile was filling.
                        List<FileInfo> tmp = new ArrayList<>();
                        tmp.addAll(temp);
                        fileThread.curList.add(tmp);
                    }
                }
                // Cleared only after queueing, so the delivery thread sees the final batch before
                // it treats the scan as ended. In the other order it could send its empty closing
                // batch ahead of the real one.
                fileThread.setRunFlag(1, false);
                return;
            case 2:
                filePath = wxPath;
                break;
            case 3:
                filePath = qqPath;
                break;
        }
        if (filePath != null) {
            // Example: an entry "/a" is tried as "/storage/a", and only if that is missing as
            // "/sdcard/a", so at most one root is searched per entry.
            for (int i = 0; i < filePath.length; i++) {
                String fpath = "/storage" + filePath[i];
                File file = new File(fpath);
                if (file.exists()) {
                    // temp is shared across all entries, so results from both directories of the
                    // list end up in one list.
                    ToolUtils.searchFile(fileThread, file, 1, scanType, count, temp, header);
                } else {
                    fpath = "/sdcard" + filePath[i];
                    file = new File(fpath);
                    if (file.exists()) {
                        ToolUtils.searchFile(fileThread, file, 1, scanType, count, temp, header);
                    }
                }
            }
            // Whatever temp holds after every entry becomes one batch. An empty temp queues
            // nothing, leaving FileSearchThread to send its empty final batch.
            if (temp.size() > 0) {
                List<FileInfo> tmp = new ArrayList<>();
                tmp.addAll(temp);
                fileThread.curList.add(tmp);
            }
            fileThread.setRunFlag(1, false);
        }
    }

    /**
     * Same steps as scanImage, using the video extension or header list and kind 2.
     */
    public static void scanVideo(FileSearchThread fileThread, int scanFrom, int scanType, int count) {
        String[] header = null;
        List<FileInfo> temp = new ArrayList<>();
        switch (scanType) {
            case 0:
                header = videoExtension;
                break;
            case 1:
                header = videoHeaderValue;
                break;
        }
        String[] filePath = null;
        switch (scanFrom) {
            case 1:
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(filepath);
                if (file.exists()) {
                    // Kind 2 here and in setRunFlag ties this scan to SEARCH_FLAG2 in
                    // FileSearchModule.
                    ToolUtils.searchFile(fileThread, file, 2, scanType, count, temp, header);
                    if (temp.size() > 0) {
                        List<FileInfo> tmp = new ArrayList<>();
                        tmp.addAll(temp);
                        fileThread.curList.add(tmp);
                    }
                }
                fileThread.setRunFlag(2, false);
                return;
            case 2:
                filePath = wxPath;
                break;
            case 3:
                filePath = qqPath;
                break;
        }
        if (filePath != null) {
            for (int i = 0; i < filePath.length; i++) {
                String fpath = "/storage" + filePath[i];
                File file = new File(fpath);
                if (file.exists()) {
                    ToolUtils.searchFile(fileThread, file, 2, scanType, count, temp, header);
                } else {
                    fpath = "/sdcard" + filePath[i];
                    file = new File(fpath);
                    if (file.exists()) {
                        ToolUtils.searchFile(fileThread, file, 2, scanType, count, temp, header);
                    }
                }
            }
            if (temp.size() > 0) {
                List<FileInfo> tmp = new ArrayList<>();
                tmp.addAll(temp);
                fileThread.curList.add(tmp);
            }
            // Clears runFlag and SEARCH_FLAG2 after the combined video batch is queued, in the
            // same order as scanImage.
            fileThread.setRunFlag(2, false);
        }
    }

    /**
     * Same steps as scanImage, using the audio extension or header list and kind 3.
     */
    public static void scanAudio(FileSearchThread fileThread, int scanFrom, int scanType, int count) {
        String[] header = null;
        List<FileInfo> temp = new ArrayList<>();
        switch (scanType) {
            case 0:
                header = voiceExtension;
                break;
            case 1:
                header = voiceHeaderValue;
                break;
        }
        String[] filePath = null;
        switch (scanFrom) {
            case 1:
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(filepath);
                if (file.exists()) {
                    // Kind 3 here and in setRunFlag ties this scan to SEARCH_FLAG3 in
                    // FileSearchModule.
                    ToolUtils.searchFile(fileThread, file, 3, scanType, count, temp, header);
                    if (temp.size() > 0) {
                        List<FileInfo> tmp = new ArrayList<>();
                        tmp.addAll(temp);
                        fileThread.curList.add(tmp);
                    }
                }
                fileThread.setRunFlag(3, false);
                return;
            case 2:
                filePath = wxPath;
                break;
            case 3:
                filePath = qqPath;
                break;
        }
        if (filePath != null) {
            for (int i = 0; i < filePath.length; i++) {
                String fpath = "/storage" + filePath[i];
                File file = new File(fpath);
                if (file.exists()) {
                    ToolUtils.searchFile(fileThread, file, 3, scanType, count, temp, header);
                } else {
                    fpath = "/sdcard" + filePath[i];
                    file = new File(fpath);
                    if (file.exists()) {
                        ToolUtils.searchFile(fileThread, file, 3, scanType, count, temp, header);
                    }
                }
            }
            if (temp.size() > 0) {
                List<FileInfo> tmp = new ArrayList<>();
                tmp.addAll(temp);
                fileThread.curList.add(tmp);
            }
            // Clears runFlag and SEARCH_FLAG3 only after the audio batch is queued.
            fileThread.setRunFlag(3, false);
        }
    }

    /**
     * Same steps as scanImage, using the document extension or header list and kind 4.
     */
    public static void scanDoct(FileSearchThread fileThread, int scanFrom, int scanType, int count) {
        String[] header = null;
        List<FileInfo> temp = new ArrayList<>();
        switch (scanType) {
            case 0:
                header = doctExtension;
                break;
            case 1:
                header = doctHeaderValue;
                break;
        }
        String[] filePath = null;
        switch (scanFrom) {
            case 1:
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(filepath);
                if (file.exists()) {
                    ToolUtils.searchFile(fileThread, file, 4, scanType, count, temp, header);
                    if (temp.size() > 0) {
                        List<FileInfo> tmp = new ArrayList<>();
                        tmp.addAll(temp);
                        fileThread.curList.add(tmp);
                    }
                }
                fileThread.setRunFlag(4, false);
                return;
            case 2:
                filePath = wxPath;
                break;
            case 3:
                filePath = qqPath;
                break;
        }
        if (filePath != null) {
            for (int i = 0; i < filePath.length; i++) {
                String fpath = "/storage" + filePath[i];
                File file = new File(fpath);
                if (file.exists()) {
                    // Kind 4 is passed to searchFile for each existing directory and to setRunFlag
                    // below, which clears SEARCH_FLAG4.
                    ToolUtils.searchFile(fileThread, file, 4, scanType, count, temp, header);
                } else {
                    fpath = "/sdcard" + filePath[i];
                    file = new File(fpath);
                    if (file.exists()) {
                        ToolUtils.searchFile(fileThread, file, 4, scanType, count, temp, header);
                    }
                }
            }
            if (temp.size() > 0) {
                List<FileInfo> tmp = new ArrayList<>();
                tmp.addAll(temp);
                fileThread.curList.add(tmp);
            }
            // Runs only when a directory list was chosen, after the last document batch was
            // queued.
            fileThread.setRunFlag(4, false);
        }
    }
}
