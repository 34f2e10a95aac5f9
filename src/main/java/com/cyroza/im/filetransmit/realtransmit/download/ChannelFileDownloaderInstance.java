/*
 * Single shared entry point for channel-message file downloads. Each IFileDownload call is passed
 * unchanged to one ChannelFileDownloader created when the enum is first used, so every caller
 * works on that downloader's state. No checks are made on the message before forwarding, unlike
 * the XMessage variant.
 */
package com.cyroza.im.filetransmit.realtransmit.download;

import com.cyroza.im.filetransmit.realtransmit.download.impl.ChannelFileDownloader;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.model.channebean.ChannelMessage;

/**
 * 类功能：通道消息文件下载实例类
 */

public enum ChannelFileDownloaderInstance implements IFileDownload<ChannelMessage> {
    INSTANCE;

    private ChannelFileDownloader downloader;

    ChannelFileDownloaderInstance() {
        downloader = new ChannelFileDownloader();
    }

    @Override
    public void downloadFile(ChannelMessage msg) {
        downloader.downloadFile(msg);
    }

    @Override
    public void pauseDownloadFile(ChannelMessage msg) {
        downloader.pauseDownloadFile(msg);
    }

    @Override
    public void restartDownloadFile(ChannelMessage msg) {
        downloader.restartDownloadFile(msg);
    }

    @Override
    public void cancelDownLoadFile(ChannelMessage msg) {
        downloader.cancelDownLoadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        downloader.onPauseAllNotChangeState();
    }

    /**
     * The state is looked up by bizId and returned exactly as the downloader reports it.
     */
    @Override
    public int getDownLoadFileState(String bizId) {
        return downloader.getDownLoadFileState(bizId);
    }
}
