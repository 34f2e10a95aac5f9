/*
 * Routes upload-engine events to per-type state handlers by checking the runtime type of the
 * message. XMessage events go to the XMessage upload handler and ChannelMessage events go to the
 * channel upload handler. Any other BaseMsg subtype, or null, matches neither instanceof test and
 * the event is dropped without a trace. A new message type therefore needs a branch in every
 * method here before its events are seen. Each method only dispatches and keeps no state, so one
 * instance can serve all uploads.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import com.cyroza.im.filetransmit.statehandler.ChannelDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.ChannelUploadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.XMsgDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.XMsgUploadStateCallbackHandlerInstance;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

public class CommonUploadFileCallBack implements IUploadCallback {
    @Override
    public void onSuccess(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onSuccess((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onSuccess((ChannelMessage) msg);
        }
    }

    @Override
    public void onPauseChangeState(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onPause((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onPause((ChannelMessage) msg);
        }
    }

    @Override
    public void onCancel(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onCancel((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onCancel((ChannelMessage) msg);
        }
    }

    @Override
    public void onSaveProgress(BaseMsg msg) {
        // Unlike the other events, progress saving goes to the download-state handlers of each
        // type, not the upload ones.
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onSaveProgress((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onSaveProgress((ChannelMessage) msg);
        }
    }

    @Override
    public void onInProgress(int progress, BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onInProgress(progress, (XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onInProgress(progress, (ChannelMessage) msg);
        }
    }

    @Override
    public void onTransferError(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onTransferError((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onTransferError((ChannelMessage) msg);
        }
    }

    @Override
    public void onParamError(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgUploadStateCallbackHandlerInstance.INSTANCE.onParamError((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelUploadStateCallbackHandlerInstance.INSTANCE.onParamError((ChannelMessage) msg);
        }
    }
}
