/*
 * Handles upload state events for XMessage. Most events write a message status and an attachment
 * progress state through FileTransmitUtils before forwarding to one XMsgStateCallbackHandler that
 * holds the listeners. A successful upload of a file message by the current user also sends the
 * message through CommonSender. Unlike the channel upload handler, the type check is applied only
 * on success and progress. A progress event for a failing message cancels the transfer.
 */
package com.cyroza.im.filetransmit.statehandler;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.realtransmit.XMsgFileTransmitInstance;
import com.cyroza.im.filetransmit.statehandler.impl.XMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.manager.CommonSender;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.PreferenceCache;

/**  
 * 
 * 消息附件上传状态变更相关回调触发处理类
 */
public enum XMsgUploadStateCallbackHandlerInstance implements IFileMsgStateCallbackHandler<XMessage> {
    INSTANCE;

    /**
     * One handler for the enum's single constant; every registration and event passes through it.
     */
    private XMsgStateCallbackHandler    callbackHandler = new XMsgStateCallbackHandler();

    /**
     * 默认构造函数
     */
    private XMsgUploadStateCallbackHandlerInstance() {
    }

    @Override
    public void registerListener(IFileTransmitStateCallBack<XMessage> callBack) {
        callbackHandler.registerListener(callBack);
    }

    @Override
    public void unRegisterListener(IFileTransmitStateCallBack<XMessage> callBack) {
        callbackHandler.unRegisterListener(callBack);
    }

    @Override
    public void clearAllListener() {
        callbackHandler.clearAllListener();
    }
    
    @Override
    public void onSuccess(XMessage message) {
        // The status pair is written first, so it is already requested when the send and the
        // listeners run.
        changeXMsgStatusAndAttachStatus(message, 0, ProgressState.SUCCESS.ordinal());
        // Sending needs both a passing type check and the current user being the sender. A
        // non-file message or another user's message only gets its status written and listeners
        // notified.
        if (!checkMsgTypeError(message) && isSendMsg(message)) {
            CommonSender.getCommonSender().sendIMMessage_File(message);
        }
        callbackHandler.onSuccess(message);
    }

    @Override
    public void onInProgress(int percent, XMessage message) {
        // A failing type check cancels the transfer through XMsgFileTransmitInstance and skips the
        // progress notification.
        if (checkMsgTypeError(message)) {
            XMsgFileTransmitInstance.INSTANCE.cancelUploadFile(message);
            return;
        }
        callbackHandler.onInProgress(percent, message);
    }

    @Override
    public void onPause(XMessage message) {
        // Pause and cancel both pair message status -1 with PAUSE, without a type check.
        changeXMsgStatusAndAttachStatus(message, -1, ProgressState.PAUSE.ordinal());
        callbackHandler.onPause(message);
    }

    @Override
    public void onCancel(XMessage message) {
        changeXMsgStatusAndAttachStatus(message, -1, ProgressState.PAUSE.ordinal());
        callbackHandler.onCancel(message);
    }

    @Override
    public void onSaveProgress(XMessage message) {
        callbackHandler.onSaveProgress(message);
    }

    @Override
    public void onTransferError(XMessage message) {
        // Both error events pair message status -2 with FAILED.
        changeXMsgStatusAndAttachStatus(message, -2, ProgressState.FAILED.ordinal());
        callbackHandler.onTransferError(message);
    }

    @Override
    public void onParamError(XMessage message) {
        changeXMsgStatusAndAttachStatus(message, -2, ProgressState.FAILED.ordinal());
        callbackHandler.onParamError(message);
    }
    
    @Override
    public void onRenameFile(XMessage message) {
        callbackHandler.onRenameFile(message);
    }
    
    /**
     * 判断自己当前用户是否为文件发送者
     * @param message
     * @return
     */
    private boolean isSendMsg(XMessage message) {
        // True only when the cached IM uid compares equal to the message's senderId; this gates
        // sending in onSuccess.
        return PreferenceCache.getIMUid() ==  message.getSenderId();
    }
    /**
     * 修改消息的状态值和附件状态的状态值
     * @param message
     * @param status
     * @param attachStatus
     */
    private void changeXMsgStatusAndAttachStatus(XMessage message, int status, int attachStatus) {
        // Pairs used by this enum are (0, SUCCESS), (-1, PAUSE) and (-2, FAILED), written together
        // in one call.
        FileTransmitUtils.changeXMsgStatusAndAttachStatus(message, status, attachStatus);
    }
    
    /**
     * 判断当前消息不为文件类型
     * @param message
     * @return
     */
    private boolean checkMsgTypeError(XMessage message) {
        return FileTransmitUtils.checkMsgTypeError(message);
    }
}
