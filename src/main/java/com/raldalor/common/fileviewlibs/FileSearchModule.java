/*
 * Exposes four background file scans to Weex script, one per kind: 1 images, 2 videos, 3 audio, 4
 * documents. Each scan call pairs a FileSearchThread, which sends result batches to the script
 * callback, with a worker thread that runs the matching ScanUtils method and fills that thread's
 * queue. A static flag per kind blocks a second scan of that kind until
 * FileSearchThread.setRunFlag clears it, either at the end of the scan or through scanStop.
 * getVideoThumb runs apart from the scans and answers once.
 */
package com.raldalor.common.fileviewlibs;

import android.os.Handler;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Vue文件搜索插件
 */
public class FileSearchModule extends WXModule {
    /**
     * Static and volatile, so every module instance shares it and other threads see changes. It is
     * set here on the UI thread and cleared by setRunFlag from the scan worker or from scanStop.
     */
    public static volatile boolean SEARCH_FLAG1 = false;
    public static volatile boolean SEARCH_FLAG2 = false;
    public static volatile boolean SEARCH_FLAG3 = false;
    public static volatile boolean SEARCH_FLAG4 = false;
    /**
     * Created during class initialisation, so it posts to the looper of the thread that first
     * loads this class.
     */
    static final Handler handler = new Handler();
    private FileSearchThread fileThread1;
    private FileSearchThread fileThread2;
    private FileSearchThread fileThread3;
    private FileSearchThread fileThread4;
    @JSMethod(uiThread = true)
    public void scanImage(final int scanFrom, final int scanType, final int count, final JSCallback jsCallback) {
        // While a scan of this kind runs, or when ToolUtils.isTimeOK() returns false, the call
        // does nothing and the callback is never invoked.
        if(!SEARCH_FLAG1&&ToolUtils.isTimeOK()){
            SEARCH_FLAG1 = true;
            // new Handler() binds to the UI thread's looper here because the method runs with
            // uiThread = true, so batch replies reach the callback on that thread.
            fileThread1 = new FileSearchThread(new Handler(), jsCallback, count);
            // The delivery thread starts first and waits on its empty queue; the worker started
            // below is what fills it.
            fileThread1.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanImage(fileThread1, scanFrom, scanType, count);
                }
            }.start();
        }
    }

    @JSMethod(uiThread = true)
    public void scanVideo(final int scanFrom, final int scanType, final int count, final JSCallback jsCallback) {
        // Same flow as scanImage, with flag 2, kind 2 and ScanUtils.scanVideo.
        if(!SEARCH_FLAG2&&ToolUtils.isTimeOK()){
            SEARCH_FLAG2 = true;
            fileThread2 = new FileSearchThread(new Handler(), jsCallback, count);
            fileThread2.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanVideo(fileThread2, scanFrom, scanType, count);
                }
            }.start();
        }
    }

    @JSMethod(uiThread = true)
    public void scanAudio(final int scanFrom, final int scanType, final int count, final JSCallback jsCallback) {
        // Same flow as scanImage, with flag 3, kind 3 and ScanUtils.scanAudio.
        if(!SEARCH_FLAG3&&ToolUtils.isTimeOK()){
            SEARCH_FLAG3 = true;
            fileThread3 = new FileSearchThread(new Handler(), jsCallback, count);
            fileThread3.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanAudio(fileThread3, scanFrom, scanType, count);
                }
            }.start();
        }
    }

    @JSMethod(uiThread = true)
    public void scanDoct(final int scanFrom, final int scanType, final int count, final JSCallback jsCallback) {
        // Same flow as scanImage, with flag 4, kind 4 and ScanUtils.scanDoct.
        if(!SEARCH_FLAG4&&ToolUtils.isTimeOK()){
            SEARCH_FLAG4 = true;
            fileThread4 = new FileSearchThread(new Handler(), jsCallback, count);
            fileThread4.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanDoct(fileThread4, scanFrom, scanType, count);
                }
            }.start();
        }
    }

    @JSMethod(uiThread = true)
    public void scanStop(int scan) {
        // The number must match the kind that was started. A kind never started has nothing to stop.
        switch (scan) {
            case 1:
                // setRunFlag clears the delivery thread's run flag and this kind's SEARCH_FLAG.
                // The thread still sends whatever is queued, and then a final batch.
                if (fileThread1 != null) fileThread1.setRunFlag(1, false);
                break;
            case 2:
                if (fileThread2 != null) fileThread2.setRunFlag(2, false);
                break;
            case 3:
                if (fileThread3 != null) fileThread3.setRunFlag(3, false);
                break;
            case 4:
                if (fileThread4 != null) fileThread4.setRunFlag(4, false);
                break;
        }
    }

    @JSMethod(uiThread = true)
    public void getVideoThumb(final String videoPath, final JSCallback jsCallback) {
        new Thread() {
            public void run() {
                // The thumbnail is computed off the UI thread; only the callback is posted back
                // through the static handler.
                final String thumbPath = ToolUtils.getVideoThumb(videoPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback.invoke(thumbPath);
                    }
                });
            }
        }.start();
    }
}
