package com.cyroza.im.manager.base;

/**
 * 下载进度回调
 */
public interface IProgressCallBack {

    /**
     * @param state   ProgressState 的 ordinal
     * @param percent 进度 0-100
     * @param url     下载地址
     */
    void progress(int state, int percent, String url);
}
