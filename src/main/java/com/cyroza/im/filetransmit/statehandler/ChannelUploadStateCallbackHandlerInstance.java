/*
 * Handles upload state events for channel messages. Each event writes a message status and an
 * attachment progress state through FileTransmitUtils, then forwards the event to a single
 * ChannelStateCallbackHandler that holds the listeners. When the current user is the sender, a
 * successful upload also sends the channel message through ChannelSender. Every event except
 * success first runs the file-type check and drops a failing message silently. The single enum
 * constant means one handler and one listener set are shared by all callers.
 */
package com.cyroza.im.filetransmit.statehandler;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.statehandler.impl.ChannelStateCallbackHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.manager.ChannelSender;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.utils.PreferenceCache;

/**  
 * 
 * <频道文件上传状态相关操作回调触发处理类>
 */
public enum ChannelUploadStateCallbackHandlerInstance implements IFileMsgStateCallbackHandler<ChannelMessage> {

    INSTANCE;
   
    /**
     * Shared by every caller of INSTANCE; listener registration and all events are routed to this
     * one object.
     */
    private ChannelStateCallbackHandler       stateHandler = new ChannelStateCallbackHandler();

    /**
     * <默认构造函数>
     */
    private ChannelUploadStateCallbackHandlerInstance() {
        
    }

    @Override
    public void registerListener(IFileTransmitStateCallBack<ChannelMessage> callBack) {
        stateHandler.registerListener(callBack);
    }

    @Override
    public void unRegisterListener(IFileTransmitStateCallBack<ChannelMessage> callBack) {
        stateHandler.unRegisterListener(callBack);
    }

    @Override
    public void clearAllListener() {
        stateHandler.clearAllListener();
    }

    @Override
    public void onSuccess(ChannelMessage message) {
        // Success pairs message status 0 with SUCCESS and, unlike every other event here, runs no
        // file-type check first. The status write and the send decision therefore happen for any
        // message.
        changeChannelMsgStatusAndAttachStatus(message, 0, ProgressState.SUCCESS.ordinal());
        // Only the uploader sends: when the cached IM uid equals the message's fromUid, the
        // message goes out through ChannelSender once the upload reports success. Either way,
        // listeners are notified afterwards.
        if (isSendMsg(message)) {
            ChannelSender.getChannelSender().sendChannelMessage(message);
        }
        stateHandler.onSuccess(message);
    }

    @Override
    public void onInProgress(int percent, ChannelMessage message) {
        // Unlike the download handler, a message failing the type check is dropped here without
        // any cancel call.
        if (checkMsgTypeError(message)) {
            return;
        }
        stateHandler.onInProgress(percent, message);
    }

    @Override
    public void onPause(ChannelMessage message) {
        if (checkMsgTypeError(message)) {
            return;
        }
        // Pause and cancel both pair message status -1 with PAUSE, so the stored values do not
        // distinguish them.
        changeChannelMsgStatusAndAttachStatus(message, -1, ProgressState.PAUSE.ordinal());
        stateHandler.onPause(message);
    }

    @Override
    public void onCancel(ChannelMessage message) {
        if (checkMsgTypeError(message)) {
            return;
        }
        changeChannelMsgStatusAndAttachStatus(message, -1, ProgressState.PAUSE.ordinal());
        stateHandler.onCancel(message);
    }

    @Override
    public void onSaveProgress(ChannelMessage message) {
        // Even a pure forward is guarded, so listeners never see save-progress for a message that
        // fails the type check.
        if (checkMsgTypeError(message)) {
            return;
        }
        stateHandler.onSaveProgress(message);
    }

    @Override
    public void onTransferError(ChannelMessage message) {
        if (checkMsgTypeError(message)) {
            return;
        }
        // Both error events pair message status -2 with FAILED.
        changeChannelMsgStatusAndAttachStatus(message, -2, ProgressState.FAILED.ordinal());
        stateHandler.onTransferError(message);
    }

    @Override
    public void onParamError(ChannelMessage message) {
        if (checkMsgTypeError(message)) {
            return;
        }
        changeChannelMsgStatusAndAttachStatus(message, -2, ProgressState.FAILED.ordinal());
        stateHandler.onParamError(message);
    }

    @Override
    public void onRenameFile(ChannelMessage message) {
        if (checkMsgTypeError(message)) {
            return;
        }
        stateHandler.onRenameFile(message);
    }
    
    /**
     * 判断自己当前用户是否为文件发送者
     * @param message
     * @return
     */
    private boolean isSendMsg(ChannelMessage message) {
        // Drives the send branch of onSuccess: true only when the cached IM uid compares equal to
        // the message's fromUid.
        return PreferenceCache.getIMUid() ==  message.getFromUid();
    }
    
    /**
     * 修改频道消息的状态值和附件状态的状态值
     * @param message
     * @param status
     * @param attachStatus
     */
    private void changeChannelMsgStatusAndAttachStatus(ChannelMessage message, int status, int attachStatus) {
        // Writes both values in one call; this enum uses only the pairs (0, SUCCESS), (-1, PAUSE)
        // and (-2, FAILED).
        FileTransmitUtils.changeChannelMsgStatusAndAttachStatus(message, status, attachStatus);
    }
    
    /**
     * 判断当前消息不为文件类型
     * @param message
     * @return
     */
    private boolean checkMsgTypeError(ChannelMessage message) {
        return FileTransmitUtils.checkMsgTypeError(message);
    }
}
