/*
 * Extends ITransmitCore with registration of separate upload and download state callbacks, so
 * transfer managers can notify registered listeners of progress.
 */
package com.cyroza.im.filetransmit.transmit;

import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.model.BaseMsg;

/**
 * 文件上传下载管理类，接口类定义
 * @param <T>
 */
public interface IFileTransmitManagerInner<T extends BaseMsg> extends ITransmitCore<T> {

    //作为被观察者
    void registerFileUploadListener(IFileTransmitStateCallBack<T> listener);

    /**
     * Each register method is paired with an unregister method, which removes that listener from
     * the same upload or download group.
     */
    void unRegisterFileUploadListener(IFileTransmitStateCallBack<T> listener);

    void registerFileDownloadListener(IFileTransmitStateCallBack<T> listener);

    void unRegisterFileDownloadListener(IFileTransmitStateCallBack<T> listener);



}
