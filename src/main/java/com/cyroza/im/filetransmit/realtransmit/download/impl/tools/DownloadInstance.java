/*
 * Provides a process-wide singleton that owns the only DownloadQueue and submits it to a
 * background executor when the enum is first used. Download and restart are handled the same way:
 * both resubmit the worker if its loop has stopped, then enqueue the message unless an equal one
 * is already waiting. Pause and cancel go to the queue, and the state query reads the task
 * registered for the attach id.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.tools;

import com.cyroza.im.filetransmit.realtransmit.download.impl.DownloadQueue;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.BaseMsg;

public enum DownloadInstance implements IFileDownload<BaseMsg> {
    INSTANCE;

    private DownloadQueue downloadQueue = new DownloadQueue();

    DownloadInstance() {
        // The enum constant is built once, so the worker starts on first use of INSTANCE.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(downloadQueue);
    }

    @Override
    public void onPauseAllNotChangeState() {
        downloadQueue.onPauseAllNotChangeState();
    }

    @Override
    public void downloadFile(BaseMsg msg) {
        toDownload(msg);
    }

    @Override
    public void pauseDownloadFile(BaseMsg msg) {
        downloadQueue.pauseMsg(msg);
    }

    @Override
    public void restartDownloadFile(BaseMsg msg) {
        toDownload(msg);
    }

    @Override
    public void cancelDownLoadFile(BaseMsg msg) {
        downloadQueue.cancelMsg(msg);
    }

    @Override
    public int getDownLoadFileState(String attachId) {
        DownloadTask fileDownloadTask = DownloadMsgAndTaskManger.INSTANCE.getFileDownloadTask(attachId);
        if (fileDownloadTask != null) {
            return fileDownloadTask.getState();
        }
        // -1 means no task is registered for this attach id.
        return -1;
    }

    private void toDownload(BaseMsg msg){
        if(!downloadQueue.isRun()){
            XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(downloadQueue);
        }
        // The contains check relies on BaseMsg equality and looks only at waiting messages, so a
        // message that is currently downloading can be queued again.
        if(!downloadQueue.contains(msg)){
            downloadQueue.addItem(msg);
        }
    }
}
