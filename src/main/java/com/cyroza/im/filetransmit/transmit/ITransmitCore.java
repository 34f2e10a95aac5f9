/*
 * Core transfer operations for file messages: upload, download, pause, cancel and restart per
 * message, plus init and a state lookup by message id.
 */
package com.cyroza.im.filetransmit.transmit;

import com.cyroza.im.model.BaseMsg;

import java.util.List;

public interface ITransmitCore<T extends BaseMsg> {

    //提供上传接口

    void uploadFile(T data);

    void uploadFile(List<T> lists);

    void cancelUploadFile(T data);

    void pauseUploadFile(T data);

    void restartUploadFile(T data);

    //提供下载接口
    void downloadFile(T data);

    void pauseDownloadFile(T data);

    void cancelDownloadFile(T data);

    void restartDownloadFile(T data);

    /**
     * Unlike the other methods, this one takes a message id instead of a message object.
     */
    int getDownLoadFileState(String msgId);

    void init();



}
