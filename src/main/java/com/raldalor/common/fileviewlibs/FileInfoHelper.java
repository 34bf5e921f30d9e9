package com.raldalor.common.fileviewlibs;

import java.util.List;

/**
 * One batch that FileSearchThread hands to JS: how many files it holds, the files, and whether it
 * is the scan's last batch.
 */
public class FileInfoHelper {
    private int count;
    private List<FileInfo> data;
    private boolean finish;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<FileInfo> getData() {
        return data;
    }

    public void setData(List<FileInfo> data) {
        this.data = data;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
