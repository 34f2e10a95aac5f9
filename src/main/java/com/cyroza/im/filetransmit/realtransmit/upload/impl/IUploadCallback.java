/*
 * Contract the upload engine reports through, with one method per outcome, each given the message
 * being uploaded.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import com.cyroza.im.model.BaseMsg;

public interface IUploadCallback {
    void onSuccess(BaseMsg baseMsg);//成功


    void onPauseChangeState(BaseMsg baseMsg);//暂停改变状态

    void onCancel(BaseMsg baseMsg);

    void onSaveProgress(BaseMsg baseMsg);

    void onInProgress(int progress, BaseMsg baseMsg);

    void onTransferError(BaseMsg baseMsg);

    void onParamError(BaseMsg baseMsg);
}
