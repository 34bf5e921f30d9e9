/*
 * Delivers scan results to a script callback in batches. Scanning code adds lists to curList, and
 * this thread takes them oldest first. It wraps each list in a FileInfoHelper with its count and a
 * finish flag, then posts the JSON to the handler. Batches keep the callback alive until one is
 * shorter than perSize, or is the last one after the scan stopped. setRunFlag stops the scan and
 * clears the module's matching busy flag.
 */
package com.raldalor.common.fileviewlibs;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSearchThread extends Thread {
    private Handler handler;
    private JSCallback myCallback;
    private volatile boolean runFlag = false;
    private int perSize;
    /**
     * Synchronized because the scan worker adds lists while this thread reads and removes them.
     */
    public List<List<FileInfo>> curList = Collections.synchronizedList(new ArrayList<List<FileInfo>>());

    public FileSearchThread(Handler handler, JSCallback jsCallback, int perSize) {
        this.handler = handler;
        this.myCallback = jsCallback;
        this.perSize = perSize;
        // Set before start(), so run() does not see a stopped scan with an empty queue and close
        // the callback before the worker adds anything.
        this.runFlag = true;
    }

    public void run() {
        boolean ended = false;
        // The loop keeps running after runFlag is cleared until every queued batch has been sent
        // and one of them has ended the callback.
        while (runFlag||curList.size()>0||(!ended&&myCallback!=null)) {
            try {
                if (curList.size() > 0 && myCallback != null) {
                    final List<FileInfo> tempList = curList.get(0);
                    curList.remove(0);
                    FileInfoHelper helper = new FileInfoHelper();
                    helper.setCount(tempList.size());
                    helper.setData(tempList);
                    // Computed on this thread and captured, so the posted reply uses the queue
                    // state at send time.
                    final boolean last = !runFlag && curList.size() == 0;
                    helper.setFinish(last);
                    // Example with perSize 20: a full batch of 20 while the scan runs leaves ended
                    // false. A batch of 7, or any batch once the scan stopped with nothing left
                    // queued, sets ended.
                    ended = tempList.size() < perSize || last;
                    final String result = JSONObject.toJSONString(helper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A short batch or the last batch ends the callback with invoke. Only
                            // full batches while more may follow use invokeAndKeepAlive.
                            if (tempList.size() < perSize) {
                                myCallback.invoke(result);
                            } else if (last) {
                                myCallback.invoke(result);
                            } else {
                                myCallback.invokeAndKeepAlive(result);
                            }
                        }
                    });
                    // Spaces consecutive batches at least 100 ms apart.
                    Thread.sleep(100);
                }else if (!runFlag && myCallback != null) {
                    // The scan stopped and no batch ended the callback: an empty final batch does.
                    curList.add(new ArrayList<FileInfo>());
                }else {
                    // Idle wait while the scan is running and nothing is queued.
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunFlag() {
        return runFlag;
    }

    /**
     * Clears the SEARCH_FLAG for the given kind whatever runFlag value is passed, so a new scan of
     * that kind can start at once.
     */
    public void setRunFlag(int scan, boolean runFlag) {
        this.runFlag = runFlag;
        switch (scan) {
            case 1:
                FileSearchModule.SEARCH_FLAG1 = false;
                break;
            case 2:
                FileSearchModule.SEARCH_FLAG2 = false;
                break;
            case 3:
                FileSearchModule.SEARCH_FLAG3 = false;
                break;
            case 4:
                FileSearchModule.SEARCH_FLAG4 = false;
                break;
        }
    }
}
