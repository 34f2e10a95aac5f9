/*
 * Contract for a per-message-type transfer event handler: listener registration plus one callback
 * per transfer event. BaseFileMsgStateCallbackHandler implements all but onSaveProgress, which
 * each subclass writes against its own storage.
 */
package com.cyroza.im.filetransmit.statehandler.interfaze;

import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.model.BaseMsg;

public interface IFileMsgStateCallbackHandler<T extends BaseMsg> {

    void registerListener(IFileTransmitStateCallBack<T> callBack);

    void unRegisterListener(IFileTransmitStateCallBack<T> callBack);

    void clearAllListener();

    void onSuccess(T msg);

    void onInProgress(int progress, T msg);

    void onPause(T msg);

    void onCancel(T msg);

    void onTransferError(T msg);

    void onParamError(T msg);

    void onSaveProgress(T msg);

    void onRenameFile(T msg);
}
