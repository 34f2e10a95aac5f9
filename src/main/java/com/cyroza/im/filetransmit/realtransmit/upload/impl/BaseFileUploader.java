/*
 * Generic base for the per-type uploaders; every operation goes to the shared
 * FileUploadInstance.INSTANCE, so channel and XMessage uploads feed one engine. Pause ignores a
 * null message or one with an empty attach id. Restart does not resume anything itself: it resets
 * the status to LOADING and submits the message again through the normal upload path.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileUpload;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.tools.FileUploadInstance;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import java.util.List;

public abstract class BaseFileUploader<T extends BaseMsg> implements IFileUpload<T> {
    public BaseFileUploader(){
    }
    @Override
    public void uploadFile(T msg) {
        FileUploadInstance.INSTANCE.uploadFile(msg);
    }

    @Override
    public void uploadFile(List<T> msgs) {
        FileUploadInstance.INSTANCE.uploadFile(msgs);
    }

    @Override
    public void pauseUploadFile(T msg) {
        // Without an attach id there is nothing the engine can pause.
        if (msg == null || TextUtils.isEmpty(msg.getAttachId())) {
            return;
        }
        FileUploadInstance.INSTANCE.pauseUploadFile(msg);
    }

    @Override
    public void restartUploadFile(T msg) {
        if (msg == null) {
            Logger.e("restartUploadFile:msg to upload is null");
            return;
        }
        Logger.e("restartUploadFile:execute msgId=" + msg.getMsgId());
        // The status is set before resubmission so the engine receives a message already marked
        // loading. It is stored as an ordinal, so reordering ProgressState would change stored
        // values.
        msg.setAttachStatus(ProgressState.LOADING.ordinal());
        FileUploadInstance.INSTANCE.uploadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        FileUploadInstance.INSTANCE.onPauseAllNotChangeState();
    }

    @Override
    public void cancelUploadFile(T msg) {
        FileUploadInstance.INSTANCE.cancelUploadFile(msg);
    }

}
