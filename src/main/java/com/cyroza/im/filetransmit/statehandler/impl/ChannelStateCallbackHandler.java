/*
 * Channel-message variant that persists each transfer event through ChannelMessageDao before the
 * base class updates status, timeout and listeners. Timeouts go to the shared
 * ChannelTimeoutManagerInstance singleton.
 */
package com.cyroza.im.filetransmit.statehandler.impl;

import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.filetransmit.timeout.ChannelTimeoutManagerInstance;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.channebean.ChannelMessage;

public class ChannelStateCallbackHandler extends BaseFileMsgStateCallbackHandler<ChannelMessage> {
    @Override
    public ITimeoutManager<ChannelMessage> getTimeoutManager() {
        return ChannelTimeoutManagerInstance.INSTANCE;
    }

    @Override
    public void onSuccess(ChannelMessage msg) {
        // A message flagged by checkMsgTypeError only has its timeout cancelled; nothing is
        // deleted and no listener is told.
        if (checkMsgTypeError(msg)) {
            getTimeoutManager().cancelTask(msg);
            return;
        }
        // On success the stored message is deleted by msgId, before listeners are notified.
        ChannelMessageDao.deleteMessage(msg.getMsgId());
        super.onSuccess(msg);
    }

    @Override
    public void onInProgress(int progressC, ChannelMessage msg) {
        msg.setAttachUpload(progressC);
        super.onInProgress(progressC, msg);
    }

    @Override
    public void onPause(ChannelMessage msg) {
        super.onPause(msg);
    }

    @Override
    public void onCancel(ChannelMessage msg) {
        // Cancel, transfer error and parameter error all write the current progress first, so the
        // stored value matches what listeners then receive.
        onSaveProgress(msg);
        super.onCancel(msg);
    }

    @Override
    public void onTransferError(ChannelMessage msg) {
        onSaveProgress(msg);
        super.onTransferError(msg);
    }

    @Override
    public void onParamError(ChannelMessage msg) {
        onSaveProgress(msg);
        super.onParamError(msg);
    }

    @Override
    public void onSaveProgress(ChannelMessage msg) {
        // Progress is keyed by attach id here, not by message id.
        ChannelMessageDao.updateAttachFileProgressVal(msg.getAttachId(), msg.getAttachUpload());
    }

    @Override
    public void onRenameFile(ChannelMessage msg) {
        // The new attach URL is stored before listeners get state 5.
        ChannelMessageDao.updateAttachUrlByMsgId(msg.getMsgId(), msg.getAttachUrl());
        super.onRenameFile(msg);
    }

    private boolean checkMsgTypeError(ChannelMessage msg) {
        return FileTransmitUtils.checkMsgTypeError(msg);
    }
}
