/*
 * Single shared entry point for XMessage file downloads, backed by one XMsgFileDownloader created
 * when the enum is first used. downloadFile and restartDownloadFile first ask
 * FileTransmitUtils.checkMsgTypeError whether the message is unsuitable for file transfer. If it
 * is, they log and return without calling the downloader. Pause, cancel, pause-all and state
 * lookup are passed on with no check, so they reach the downloader for any message.
 */
package com.cyroza.im.filetransmit.realtransmit.download;

import com.cyroza.im.filetransmit.realtransmit.download.impl.XMsgFileDownloader;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.Logger;

/**
 * 类功能：消息文件下载实例类
 */

public enum XMsgFileDownloaderInstance implements IFileDownload<XMessage> {
    INSTANCE;

    private XMsgFileDownloader downloader;

    XMsgFileDownloaderInstance() {
        downloader = new XMsgFileDownloader();
    }

    @Override
    public void downloadFile(XMessage msg) {
        // checkMsgType returns true for a rejected message. A rejected non-null message is logged
        // twice: once inside checkMsgType with its id, and once here with its id and type.
        if (checkMsgType(msg)) {
            if (msg != null) {
                Logger.e("msg type error msgId=" + msg.getMsgId() + " msgType=" + msg.getMsgType());
            } else {
                Logger.e("msg type error msg is null ");
            }
            return;
        }
        downloader.downloadFile(msg);
    }

    @Override
    public void pauseDownloadFile(XMessage msg) {
        // No type check is made here, so a pause request goes to the downloader whatever the
        // message type.
        downloader.pauseDownloadFile(msg);
    }

    @Override
    public void restartDownloadFile(XMessage msg) {
        if (checkMsgType(msg)) {
            if (msg != null) {
                Logger.e("msg type error msgId=" + msg.getMsgId() + " msgType=" + msg.getMsgType());
            } else {
                Logger.e("msg type error msg is null ");
            }
            return;
        }
        downloader.restartDownloadFile(msg);
    }

    @Override
    public void cancelDownLoadFile(XMessage msg) {
        // Cancel also skips the type check and is forwarded as is.
        downloader.cancelDownLoadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        downloader.onPauseAllNotChangeState();
    }

    @Override
    public int getDownLoadFileState(String msgId) {
        return downloader.getDownLoadFileState(msgId);
    }

    /**
     * 检测消息类型，不合法时返回true
     */
    private boolean checkMsgType(XMessage msg) {
        // The result of checkMsgTypeError is passed through unchanged: true means the message is
        // rejected. The id is logged only when the message is non-null.
        if (FileTransmitUtils.checkMsgTypeError(msg)) {
            if (msg != null) {
                Logger.e("非文件类型消息 msgId=" + msg.getMsgId());
            }
            return true;
        }
        return false;
    }
}
