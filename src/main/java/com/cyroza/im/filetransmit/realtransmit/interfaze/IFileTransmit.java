/*
 * Gives the application one facade that joins upload and download control for file messages of
 * type T, with a list overload for batch upload, and that also listens for outer transfer events.
 * Each action takes the file message itself, while download state is queried by message id.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerOuter;
import com.cyroza.im.model.BaseMsg;

import java.util.List;

/**
 *
 * 被调用的对外文件传送 接口
 *
 * 给上层应用使用的接口
 *
 * @param <T> 消息泛型 必须继承消息基类
 */

public interface IFileTransmit<T extends BaseMsg> extends ITransmitEventListenerOuter {

    void uploadFile(T fileMsg);
    void uploadFile(List<T> fileMsg);

    void pauseUploadFile(T fileMsg);
    void restartUploadFile(T fileMsg);
    void cancelUploadFile(T fileMsg);




    void downloadFile(T fileMsg);

    void pauseDownloadFile(T fileMsg);
    void restartDownloadFile(T fileMsg);
    void cancelDownloadFile(T fileMsg);




    int getDownLoadFileState(String fileMsgId);


}
