/*
 * Feeds messages with attachments into one shared UploadQueue and passes pause, cancel and
 * pause-all requests on to it. The queue's run loop is handed to the cache executor when the enum
 * is first used. It is handed over again whenever the loop has stopped.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl.tools;

import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.BaseMsg;

import java.util.List;

/**
 * 用于处理文件上传的执行类
 */
public enum FileUploadInstance {
    INSTANCE;
    private UploadQueue uploadQueue;
    FileUploadInstance() {
        uploadQueue = new UploadQueue();
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(uploadQueue);
    }

    public <T extends BaseMsg> void uploadFile(List<T> msgToUploadFile) {
        if (msgToUploadFile == null || msgToUploadFile.isEmpty()){
            return;
        }
        for (T msg : msgToUploadFile) {
            uploadFile(msg);
        }
    }

    public void uploadFile(BaseMsg msgToUploadFile) {
        // isRun is false after onPauseAllNotChangeState ends the loop, so the next upload request
        // starts it again; run sets the flag back to true.
        if (!uploadQueue.isRun()) {
            XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(uploadQueue);
        }
        if (!uploadQueue.contains(msgToUploadFile)) {
            uploadQueue.addItem(msgToUploadFile);
        }
    }

    public void onPauseAllNotChangeState() {
        uploadQueue.onPauseAllNotChangeState();
    }

    public void pauseUploadFile(BaseMsg baseMsg) {
        uploadQueue.pauseMsg(baseMsg);
    }



    public void cancelUploadFile(BaseMsg baseMsg) {
        uploadQueue.cancelMsg(baseMsg);
    }

}
