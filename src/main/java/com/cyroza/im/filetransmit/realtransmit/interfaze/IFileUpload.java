/*
 * Controls the upload side, driven by file messages one at a time or as a list, with pause, resume
 * and cancel, and the implementer also receives inner transfer events.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner.ITransmitEventListenerInner;
import com.cyroza.im.model.BaseMsg;

import java.util.List;

/**
 * 文件上传逻辑  接口
 */

public interface IFileUpload<T extends BaseMsg> extends ITransmitEventListenerInner {

    void uploadFile(T fileMsg);
    void uploadFile(List<T> fileMsg);

    void pauseUploadFile(T fileMsg);
    void restartUploadFile(T fileMsg);
    void cancelUploadFile(T fileMsg);

}
