/*
 * Routes download state events for channel messages to one shared ChannelStateCallbackHandler,
 * which also holds the registered listeners. Before forwarding, most events record an attachment
 * progress state through FileTransmitUtils. Save-progress and rename events are forwarded without
 * any state write. A progress event for a message that fails the file-type check cancels the
 * transfer instead of reaching listeners. As a single-constant enum, every caller of INSTANCE
 * shares the same handler and listener set.
 */
package com.cyroza.im.filetransmit.statehandler;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.realtransmit.ChannelFileTransmitInstance;
import com.cyroza.im.filetransmit.statehandler.impl.ChannelStateCallbackHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.channebean.ChannelMessage;

/**  
 * 
 * <频道文件下载状态相关操作回调触发处理类>
 */
public enum ChannelDownloadStateCallbackHandlerInstance implements IFileMsgStateCallbackHandler<ChannelMessage> {

    INSTANCE;

    /**
     * Created once with the enum constant, so registration, removal and every event go through
     * this same object for all callers of INSTANCE.
     */
    private ChannelStateCallbackHandler       stateHandler = new ChannelStateCallbackHandler();

    /**
     * <默认构造函数>
     */
    private ChannelDownloadStateCallbackHandlerInstance() {
    }

    /**
     * Listener bookkeeping is fully delegated; this enum keeps no listener list of its own.
     */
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
        // The attachment state is written before listeners are called, so the SUCCESS update is
        // requested before any listener runs.
        changeChannelMsgAttachStatus(message, ProgressState.SUCCESS.ordinal());
        stateHandler.onSuccess(message);
    }

    @Override
    public void onInProgress(int percent, ChannelMessage message) {
        // A message that fails FileTransmitUtils.checkMsgTypeError is stopped through
        // cancelUploadFile on the channel transmit instance, and the early return keeps its
        // percent from reaching listeners.
        if (checkMsgTypeError(message)) {
            ChannelFileTransmitInstance.INSTANCE.cancelUploadFile(message);
            return;
        }
        stateHandler.onInProgress(percent, message);
    }

    @Override
    public void onPause(ChannelMessage message) {
        changeChannelMsgAttachStatus(message, ProgressState.PAUSE.ordinal());
        stateHandler.onPause(message);
    }

    @Override
    public void onCancel(ChannelMessage message) {
        // Cancel records the same PAUSE ordinal as onPause, so the stored state alone does not
        // distinguish them; only the listener callback differs.
        changeChannelMsgAttachStatus(message, ProgressState.PAUSE.ordinal());
        stateHandler.onCancel(message);
    }

    @Override
    public void onSaveProgress(ChannelMessage message) {
        // No state is written for this event; it is only forwarded.
        stateHandler.onSaveProgress(message);
    }

    @Override
    public void onTransferError(ChannelMessage message) {
        // Transfer and parameter errors both store FAILED, so only the listener callback tells
        // them apart.
        changeChannelMsgAttachStatus(message, ProgressState.FAILED.ordinal());
        stateHandler.onTransferError(message);
    }

    @Override
    public void onParamError(ChannelMessage message) {
        changeChannelMsgAttachStatus(message, ProgressState.FAILED.ordinal());
        stateHandler.onParamError(message);
    }

    @Override
    public void onRenameFile(ChannelMessage message) {
        stateHandler.onRenameFile(message);
    }

    /**
     * 修改频道消息的附件状态
     * @param message
     * @param status
     */
    private void changeChannelMsgAttachStatus(ChannelMessage message, int status) {
        // Every attachment-state write in this enum goes through this one call, which takes a
        // ProgressState ordinal.
        FileTransmitUtils.changeChannelMsgAttachStatus(message, status);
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
