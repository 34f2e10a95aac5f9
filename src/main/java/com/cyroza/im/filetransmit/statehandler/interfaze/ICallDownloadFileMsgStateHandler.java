/*
 * One-method contract for supplying the download state handler; BaseTimeoutManager calls it for
 * messages whose isReceive() is true.
 */
package com.cyroza.im.filetransmit.statehandler.interfaze;

import com.cyroza.im.model.BaseMsg;

public interface ICallDownloadFileMsgStateHandler<T extends BaseMsg> {
    /**
     * 返回文件下载时状态回调的处理器
     * @return
     */
    public IFileMsgStateCallbackHandler<T> getIFileDownloadStateHandler();
}
