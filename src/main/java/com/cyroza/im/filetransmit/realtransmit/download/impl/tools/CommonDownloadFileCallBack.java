/*
 * Routes each download state event to the state handler that matches the message's runtime type.
 * An XMessage goes to the XMsg handler and a ChannelMessage goes to the Channel handler. Any other
 * BaseMsg subtype, or null, fails both instanceof checks, so the event is dropped without error.
 * Every method follows the same two-branch dispatch, which means that supporting a new message
 * type requires a new branch in each method.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.tools;

import com.cyroza.im.filetransmit.realtransmit.download.impl.interfaze.IDownloadCallback;
import com.cyroza.im.filetransmit.statehandler.ChannelDownloadStateCallbackHandlerInstance;
import com.cyroza.im.filetransmit.statehandler.XMsgDownloadStateCallbackHandlerInstance;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

/**
 * Description download file callback
 */
public class CommonDownloadFileCallBack implements IDownloadCallback {

    @Override
    public void onSuccess(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onSuccess((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onSuccess((ChannelMessage) msg);
        }
    }

    @Override
    public void onPauseChangeState(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onPause((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onPause((ChannelMessage) msg);
        }
    }

    @Override
    public void onCancel(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onCancel((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onCancel((ChannelMessage) msg);
        }
    }

    @Override
    public void onSaveProgress(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onSaveProgress((XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onSaveProgress((ChannelMessage) msg);
        }
    }

    @Override
    public void onInProgress(int percent, BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onInProgress(percent, (XMessage) msg);
        } else if (msg instanceof ChannelMessage) {
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onInProgress(percent, (ChannelMessage) msg);
        }
    }

    @Override
    public void onTransferError(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onTransferError((XMessage) msg);
        }else if(msg instanceof ChannelMessage){
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onTransferError((ChannelMessage) msg);
        }
    }

    @Override
    public void onParamError(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onParamError((XMessage) msg);
        }else if(msg instanceof ChannelMessage){
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onParamError((ChannelMessage) msg);
        }
    }

    @Override
    public void onRenameFile(BaseMsg msg) {
        if (msg instanceof XMessage) {
            XMsgDownloadStateCallbackHandlerInstance.INSTANCE.onRenameFile((XMessage) msg);
        }else if(msg instanceof ChannelMessage){
            ChannelDownloadStateCallbackHandlerInstance.INSTANCE.onRenameFile((ChannelMessage) msg);
        }
    }
}
