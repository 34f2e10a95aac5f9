/*
 * XMessage variant that saves each transfer event through XMessageDao before delegating to the
 * base class, with timeouts kept in the XMsgTimeoutManagerInstance singleton. Every event except
 * progress first runs checkMsgTypeError and, when it returns true, stops without saving or
 * notifying; only onSuccess also cancels the timeout in that case.
 */
package com.cyroza.im.filetransmit.statehandler.impl;

import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.filetransmit.timeout.XMsgTimeoutManagerInstance;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.XMessage;

public class XMsgStateCallbackHandler extends BaseFileMsgStateCallbackHandler<XMessage> {
    @Override
    public ITimeoutManager<XMessage> getTimeoutManager() {
        return XMsgTimeoutManagerInstance.INSTANCE;
    }

    @Override
    public void onSuccess(XMessage msg) {
        if (checkMsgTypeError(msg))
        {
            // Stopping the timer here keeps a flagged message from later firing a transfer error.
            getTimeoutManager().cancelTask(msg);
            return;
        }
        // Progress is written and the whole message saved before super.onSuccess marks it SUCCESS.
        onSaveProgress(msg);
        XMessageDao.saveOrUpdate(msg);
        super.onSuccess(msg);
    }

    @Override
    public void onInProgress(int progressC, XMessage msg) {
        msg.setAttachUpload(progressC);
        super.onInProgress(progressC, msg);
    }

    @Override
    public void onPause(XMessage msg) {
        if (checkMsgTypeError(msg)) {
            return;
        }
        onSaveProgress(msg);
        super.onPause(msg);
    }

    @Override
    public void onCancel(XMessage msg) {
        if (checkMsgTypeError(msg)) {
            return;
        }
        // Cancel saves no progress, unlike pause and the error paths.
        super.onCancel(msg);
    }

    @Override
    public void onSaveProgress(XMessage msg) {
        if (checkMsgTypeError(msg))
        {
            // The check is repeated here so a direct call from outside is guarded too.
            return;
        }
        // Keyed by msgId, whereas the channel handler keys progress by attach id.
        XMessageDao.updateMessageAttachUpload(msg.getMsgId(), msg.getAttachUpload());
    }

    @Override
    public void onTransferError(XMessage msg) {
        if (checkMsgTypeError(msg))
        {
            return;
        }
        onSaveProgress(msg);
        super.onTransferError(msg);
    }

    @Override
    public void onParamError(XMessage msg) {
        if (checkMsgTypeError(msg))
        {
            return;
        }
        onSaveProgress(msg);
        super.onParamError(msg);
    }

    @Override
    public void onRenameFile(XMessage msg) {
        if (checkMsgTypeError(msg)) {
            return;
        }
        // The new URL is stored by msgId before listeners get state 5.
        XMessageDao.updateAttachUrlByMsgId(msg.getMsgId(), msg.getAttachUrl());
        super.onRenameFile(msg);
    }

    private boolean checkMsgTypeError(XMessage msg) {
        return FileTransmitUtils.checkMsgTypeError(msg);
    }
}
