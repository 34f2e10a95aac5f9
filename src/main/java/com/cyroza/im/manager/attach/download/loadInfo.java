/*
 * Carries the total size and already-completed byte count that getDownloaderInfors reports; both
 * are set only in the constructor.
 */
package com.cyroza.im.manager.attach.download;

/**
 * 下载信息：文件总大小和已完成大小
 */
public class loadInfo {
    private int fileSize;
    private int complete;

    public loadInfo(int fileSize, int complete) {
        this.fileSize = fileSize;
        this.complete = complete;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getComplete() {
        return complete;
    }
}
