/*
 * Turns transfer events for one message type into a status change on the message, a
 * timeout-manager action and a call to every registered listener. Each on* method writes status or
 * progress onto the message, then starts or cancels a timeout task through getTimeoutManager(),
 * which subclasses supply, and finally calls handlerCallBack with a fixed state code. Listeners
 * sit in one concurrent set, so a callback registered twice is still notified once.
 */
package com.cyroza.im.filetransmit.statehandler.impl;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.timeout.interfaze.ICallTimeoutManager;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import io.netty.util.internal.ConcurrentSet;

public abstract class BaseFileMsgStateCallbackHandler<T extends BaseMsg> implements IFileMsgStateCallbackHandler<T>, ICallTimeoutManager<T> {
    private ConcurrentSet<IFileTransmitStateCallBack<T>> callBackSet = new ConcurrentSet<IFileTransmitStateCallBack<T>>();
    private final String TAG = getClass().getSimpleName();

    @Override
    public void registerListener(IFileTransmitStateCallBack<T> callBack) {
        callBackSet.add(callBack);
    }

    @Override
    public void unRegisterListener(IFileTransmitStateCallBack<T> callBack) {
        if (callBackSet.contains(callBack)) {
            callBackSet.remove(callBack);
        }
    }

    @Override
    public void clearAllListener() {
        callBackSet.clear();
    }

    @Override
    public void onSuccess(T msg) {
        // Status is stored as the enum ordinal, so reordering ProgressState changes stored values;
        // success always reports progress 100.
        msg.setAttachStatus(ProgressState.SUCCESS.ordinal());
        getTimeoutManager().cancelTask(msg);
        handlerCallBack(2, 100, msg);
    }

    @Override
    public void onInProgress(int progress, T msg) {
        msg.setAttachStatus(ProgressState.LOADING.ordinal());
        msg.setAttachUpload(progress);
        handlerCallBack(1, progress, msg);
    }

    @Override
    public void onPause(T msg) {
        getTimeoutManager().cancelTask(msg);
        // Pause reports the last stored progress and leaves the attach status unchanged.
        handlerCallBack(11, msg.getAttachUpload(), msg);
    }

    @Override
    public void onCancel(T msg) {
        getTimeoutManager().cancelTask(msg);
        // Cancel reports progress 0 and, unlike the failure paths, does not touch the attach
        // status.
        handlerCallBack(12, 0, msg);
    }

    @Override
    public void onTransferError(T msg) {
        msg.setAttachStatus(ProgressState.FAILED.ordinal());
        // A transfer error starts a timeout task rather than cancelling one; addTask does nothing
        // if a task for this msgId already exists.
        getTimeoutManager().addTask(msg);
        handlerCallBack(3, msg.getAttachUpload(), msg);
    }

    @Override
    public void onParamError(T msg) {
        msg.setAttachStatus(ProgressState.FAILED.ordinal());
        // Parameter errors mark the message failed like transfer errors but cancel the timeout
        // instead of starting one.
        getTimeoutManager().cancelTask(msg);
        handlerCallBack(4, msg.getAttachUpload(), msg);
    }

    @Override
    public void onRenameFile(T msg) {
        handlerCallBack(5, msg.getAttachUpload(), msg);
    }

    public void handlerCallBack(int state, int progress, T msg) {
        Logger.e(TAG + " handlerCallBack msgId= "+msg.getMsgId()+" state="+state+ " progress ="+msg.getAttachUpload());
        // A message without an id reaches no listener, although the caller's status and timeout
        // changes have already been applied.
        if (TextUtils.isEmpty(msg.getMsgId())) {
            Logger.e("msgId is empty cannot callback");
            return;
        }
        for (IFileTransmitStateCallBack<T> callBack : callBackSet) {
            callBack.progress(state, progress, msg);
        }
    }

}
