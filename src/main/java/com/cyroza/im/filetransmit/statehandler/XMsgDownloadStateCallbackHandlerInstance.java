/*
 * Handles download state events for XMessage, mirroring the channel download handler. Success,
 * pause, cancel and both error kinds write an attachment progress state through FileTransmitUtils,
 * then forward to one XMsgStateCallbackHandler that holds the listeners. Save-progress and rename
 * are forwarded untouched. A progress event for a message failing the file-type check cancels the
 * transfer instead of notifying listeners.
 */
package com.cyroza.im.filetransmit.statehandler;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.realtransmit.XMsgFileTransmitInstance;
import com.cyroza.im.filetransmit.statehandler.impl.XMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.XMessage;

/**  
 *   
 * 消息文件下载状态相关操作回调触发处理类
 */ 
public enum XMsgDownloadStateCallbackHandlerInstance implements IFileMsgStateCallbackHandler<XMessage> {
    
    INSTANCE;

    /**
     * Shared by every caller of INSTANCE, so listeners registered here receive every XMessage
     * download event routed through this enum.
     */
    private XMsgStateCallbackHandler    stateHandler = new XMsgStateCallbackHandler();
    
    /**
     * <默认构造函数>
     */
    private XMsgDownloadStateCallbackHandlerInstance() {

    }
    
    
    
    @Override
    public void registerListener(IFileTransmitStateCallBack<XMessage> callBack) {
        stateHandler.registerListener(callBack);
    }

    @Override
    public void unRegisterListener(IFileTransmitStateCallBack<XMessage> callBack) {
        stateHandler.unRegisterListener(callBack);
    }

    @Override
    public void clearAllListener() {
        stateHandler.clearAllListener();
    }

    @Override
    public void onSuccess(XMessage message) {
        // The attachment state is written before listeners are called; only the attachment state
        // changes, not the message status.
        changeXMsgAttachStatus(message, ProgressState.SUCCESS.ordinal());
        stateHandler.onSuccess(message);
    }

    @Override
    public void onInProgress(int percent, XMessage message) {
        // A failing type check stops the transfer through cancelUploadFile on
        // XMsgFileTransmitInstance, and the return keeps the percent from listeners.
        if (checkMsgTypeError(message)) {
            XMsgFileTransmitInstance.INSTANCE.cancelUploadFile(message);
            return;
        }
        stateHandler.onInProgress(percent, message);
    }

    @Override
    public void onPause(XMessage message) {
        changeXMsgAttachStatus(message, ProgressState.PAUSE.ordinal());
        stateHandler.onPause(message);
    }

    @Override
    public void onCancel(XMessage message) {
        // Cancel stores the same PAUSE ordinal as pause; only the forwarded callback differs.
        changeXMsgAttachStatus(message, ProgressState.PAUSE.ordinal());
        stateHandler.onCancel(message);
    }

    @Override
    public void onSaveProgress(XMessage message) {
        // Forwarded with no state write and no type check.
        stateHandler.onSaveProgress(message);
    }

    @Override
    public void onTransferError(XMessage message) {
        // Both error kinds store FAILED, so listeners alone see which one occurred.
        changeXMsgAttachStatus(message, ProgressState.FAILED.ordinal());
        stateHandler.onTransferError(message);
    }

    @Override
    public void onParamError(XMessage message) {
        changeXMsgAttachStatus(message, ProgressState.FAILED.ordinal());
        stateHandler.onParamError(message);
    }

    @Override
    public void onRenameFile(XMessage message) {
        stateHandler.onRenameFile(message);
    }
    
    /**
     * 判断当前消息不为文件类型
     * @param message
     * @return
     */
    private boolean checkMsgTypeError(XMessage message) {
        return FileTransmitUtils.checkMsgTypeError(message);
    }
    
    /**
     * 修改消息的附件状态
     * @param message
     * @param attachStatus
     */
    private void changeXMsgAttachStatus(XMessage message, int attachStatus) {
        // Single call site for attachment-state writes; callers pass a ProgressState ordinal.
        FileTransmitUtils.changeXMsgAttachStatus(message, attachStatus);
    }
}
