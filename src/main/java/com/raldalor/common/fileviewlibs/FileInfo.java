package com.raldalor.common.fileviewlibs;

/**
 * One file a scan found, as ToolUtils.searchFile fills it. The getters let fastjson write it into
 * the JSON the JS side receives.
 */
public class FileInfo {
    private String title;
    private String path;
    private long date;
    private long size;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
