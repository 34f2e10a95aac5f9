/*
 * Upload counterpart; BaseTimeoutManager uses it for messages whose isReceive() is false.
 */
package com.cyroza.im.filetransmit.statehandler.interfaze;

import com.cyroza.im.model.BaseMsg;

public interface ICallUploadFileMsgStateHandler<T extends BaseMsg> {
    /**
     * 返回文件上传时状态回调的处理器 
     * @return
     */
    public IFileMsgStateCallbackHandler<T> getIFileUploadStateHandler();
}
