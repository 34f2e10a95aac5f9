/*
 * Controls the download side: the caller passes a file message to start, pause, resume or cancel
 * its download, and the implementer also receives inner transfer events.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerInner;
import com.cyroza.im.model.BaseMsg;

/**
 *
 * 文件分块下载逻辑 接口
 *
 *
 * 上层应用，获取文件消息，再利用文件消息调用downloadFile下载文件
 */
public interface IFileDownload<T extends BaseMsg> extends ITransmitEventListenerInner {

    void downloadFile(T fileMsg);

    void pauseDownloadFile(T fileMsg);
    void restartDownloadFile(T fileMsg);
    void cancelDownLoadFile(T fileMsg);

    int getDownLoadFileState(String fileMsgId);

}
