/*
 * Gives a typed front end for starting, pausing, restarting and cancelling attachment downloads,
 * and hands each call to the shared DownloadInstance singleton. Download, pause and restart first
 * drop a message that is null or has an empty attach id. Cancel, pause-all and the state query are
 * passed straight through without that check.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl;

import android.text.TextUtils;

import com.cyroza.im.filetransmit.realtransmit.download.impl.tools.DownloadInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

/**
 * Description Download file operation.Use IFileDownload
 */
public abstract class BaseFileDownloader<T extends BaseMsg> implements IFileDownload<T> {

    /**
     * Description
     * 1.begin download by msg.attachId. put msg to download queue.
     */
    @Override
    public void downloadFile(T msg) {
        if (isParamNull(msg)) {
            return;
        }
        DownloadInstance.INSTANCE.downloadFile(msg);
    }

    @Override
    public void pauseDownloadFile(T msg) {
        if (isParamNull(msg)) {
            return;
        }
        DownloadInstance.INSTANCE.pauseDownloadFile(msg);
    }

    @Override
    public void restartDownloadFile(T msg) {
        if (isParamNull(msg)) {
            return;
        }
        DownloadInstance.INSTANCE.restartDownloadFile(msg);
    }

    @Override
    public void cancelDownLoadFile(T msg) {
        DownloadInstance.INSTANCE.cancelDownLoadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        Logger.e("pause all down load file");
        DownloadInstance.INSTANCE.onPauseAllNotChangeState();
    }

    @Override
    public int getDownLoadFileState(String attachId) {
        return DownloadInstance.INSTANCE.getDownLoadFileState(attachId);
    }

    /**
     * Returns true, after logging, when the message is null or has an empty attach id, so callers
     * return before the singleton sees the message.
     */
    private boolean isParamNull(T msg) {
        if (msg == null || TextUtils.isEmpty(msg.getAttachId())) {
            Logger.e("msg is null or attachId is empty");
            return true;
        }
        return false;
    }
}
