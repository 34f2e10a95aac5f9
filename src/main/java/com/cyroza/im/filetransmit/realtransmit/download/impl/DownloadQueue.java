/*
 * Runs a single worker loop that takes queued messages in FIFO order and downloads each attachment
 * into the download folder. For each message it marks it loading and tries three paths in turn: it
 * reports success when a local file of the expected size already exists, it reuses a task already
 * registered for the same attach id, or it asks the server for the file's hash and size and then
 * builds and runs a new DownloadTask. Every outcome is reported through DownloadMsgAndTaskManger,
 * which also holds the task map that later lookups depend on.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.realtransmit.download.impl.tools.DownloadMsgAndTaskManger;
import com.cyroza.im.filetransmit.realtransmit.download.impl.tools.DownloadRequestService;
import com.cyroza.im.filetransmit.realtransmit.download.impl.tools.DownloadTask;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.tools.ITransmitCallback;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueue implements Runnable {

    /**
     * Loop flag: run() sets it to true on entry, and onPauseAllNotChangeState clears it to end the
     * loop. DownloadInstance reads it to decide whether to resubmit the worker.
     */
    private boolean isRun = true;

    /**
     * Unbounded FIFO queue; take() in run() blocks the worker until a message arrives.
     */
    private BlockingQueue<BaseMsg> blockingQueue = new LinkedBlockingQueue<BaseMsg>();

    /**
     * The message the worker most recently took from the queue.
     */
    private BaseMsg curDownloadMsg = null;

    public void addItem(BaseMsg msg) {
        blockingQueue.add(msg);
    }

    public boolean isEmpty() {
        return blockingQueue.isEmpty();
    }

    public boolean contains(BaseMsg msg){
        return blockingQueue.contains(msg);
    }

    private void stop(){
        isRun = false;
    }

    public boolean isRun(){
        return isRun;
    }

    /**
     * Notifies the manager first, then drops the message from the waiting queue. A message the
     * worker has already taken is no longer queued, so only the manager call affects it.
     */
    public void pauseMsg(BaseMsg msg) {
        DownloadMsgAndTaskManger.INSTANCE.onPause(msg);
        remove(msg);
    }

    public void cancelMsg(BaseMsg msg) {
        DownloadMsgAndTaskManger.INSTANCE.onCancel(msg);
        remove(msg);
    }

    /**
     * Ends the loop, drains all waiting messages with logging, and then pauses all tasks as one
     * batch. It does not make a per-message onPause call as pauseMsg does.
     */
    public void onPauseAllNotChangeState(){
        stop();
        Iterator<BaseMsg> iterator = blockingQueue.iterator();
        while (iterator.hasNext()) {
            BaseMsg next = iterator.next();
            Logger.e("pauseDownloadFile hashval remove msg :" + next.getMsgId() + " attachId:=" + next.getAttachId());
            iterator.remove();
        }
        DownloadMsgAndTaskManger.INSTANCE.pauseAllTask();
    }

    /**
     * Description takes queued messages one by one and downloads them until stopped
     */
    @Override
    public void run() {
        // Resetting the flag here lets a resubmitted worker loop again after a pause-all has
        // cleared it.
        isRun = true;
        while (isRun) {
            if (!isRun) {
                continue;
            }
            try {
                curDownloadMsg = blockingQueue.take();
                if (curDownloadMsg != null) {
                    Logger.e("download msgId=" + curDownloadMsg.getMsgId() + " AttachId=" + curDownloadMsg.getAttachId());
                    // Registers the message for notifications before any success, progress or
                    // error callback can fire for it.
                    DownloadMsgAndTaskManger.INSTANCE.putToNotifyMap(curDownloadMsg);
                    toDownLoadFile(curDownloadMsg);
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during take(), is printed and the loop
                // continues while isRun holds.
                e.printStackTrace();
            }
        }
        System.out.println("stop");
        isRun = false;
    }



    /**
     * Description
     * 1. request origin hashVal and file size of the attachment
     * 2. to begin or restart download
     */
    private void toDownLoadFile(final BaseMsg msg) {
        // Marks the message as loading before any check, so even the early-return paths below
        // start from that state.
        msg.setAttachStatus(ProgressState.LOADING.ordinal());

        if (TextUtils.isEmpty(msg.getAttachId())) {
            DownloadMsgAndTaskManger.INSTANCE.onParamError(msg);
            return;
        }

        //check common file download state
        if (!TextUtils.isEmpty(msg.getAttachUrl())) {
            // A previously downloaded file is accepted only when its length equals the expected
            // attach size. For example, a 10240-byte file that is expected to be 10240 bytes
            // reports success without any network request.
            String downLoadFileName = ImFilePathUtils.getGoMeDownloadFolderPath() + msg.getAttachUrl();
            File file = new File(downLoadFileName);
            if(file.exists() && file.length() == msg.getAttachSize()){
                DownloadMsgAndTaskManger.INSTANCE.onSuccess(msg);
                return;
            }
        }

        // Tasks are keyed by attach id, so a second message with the same attachment finds the
        // first message's task.
        DownloadTask fileDownloadTask = DownloadMsgAndTaskManger.INSTANCE.getFileDownloadTask(msg.getAttachId());
        if (fileDownloadTask != null) { // check the old task
            // While that task is still downloading, this message only gets the sanitized attach
            // name as its file name and a rename notice. No second transfer is started.
            if (fileDownloadTask.isDownloading()) {
                msg.setAttachUrl(toFileName(msg.getAttachName()));
                DownloadMsgAndTaskManger.INSTANCE.onReNameFile(msg);
                Logger.d("beginToDownLoadFile same attachId...return notify changeAttachName ???");
                return;
            }
            // An idle existing task is restarted directly instead of asking the server for file
            // info again.
            fileDownloadTask.run();
            return;
        }

        Logger.d("requestDownloadFileInfo msgId=" + msg.getMsgId() + " attachId=" + msg.getAttachId());


        // The server reply supplies the hash and file size that the new task needs, and a failed
        // request is reported as a parameter error.
        DownloadRequestService.requestDownloadFileInfo(msg, new IRequestCallback<FileInfo>() {
            @Override
            public void onSuccess(FileInfo fileInfo) {
                if (fileInfo == null) {
                    Logger.e( "info is null");
                    return;
                }
                // Any non-zero result code counts as a parameter error, and no task is created.
                if (fileInfo.getResult() != 0) {
                    Logger.eToServer("requestDownloadFileInfo errorcode:" + fileInfo.getResult() + " by attachId:" + msg.getAttachId());
                    DownloadMsgAndTaskManger.INSTANCE.onParamError(msg);
                    return;
                }
                // The file name falls back from the attach name to the attach id and then to the
                // message id. For example, an attach name of "a/b\\c.txt" yields "c.txt".
                String originFileName = toFileName(msg.getAttachName());
                if (TextUtils.isEmpty(originFileName)) {
                    originFileName = toFileName(msg.getAttachId());
                }
                if (TextUtils.isEmpty(originFileName)) {
                    originFileName = String.valueOf(msg.getMsgId());
                }

                String hashVal = fileInfo.getHashVal();
                long fileSize = fileInfo.getFileSize();
                setDownloadFileName(originFileName, msg);
                String downloadPath = ImFilePathUtils.getGoMeDownloadFolderPath() + msg.getAttachUrl();
                Logger.d("new downloadTask msgId=" + msg.getMsgId() + " attachId=" + msg.getAttachId());
                // The task reports back using the id it was given, but these callbacks always act
                // on the captured message.
                DownloadTask downloadTask = new DownloadTask(hashVal, downloadPath,fileSize, new ITransmitCallback() {
                    @Override
                    public void onSuccess(String id) {
                        DownloadMsgAndTaskManger.INSTANCE.onSuccess(msg);
                    }

                    @Override
                    public void onProgress(String id,int rate) {
                        DownloadMsgAndTaskManger.INSTANCE.onInProgress(msg, rate);
                    }

                    @Override
                    public void onError(String id,int code, String message) {
                        Logger.e("download file error attachId= " + id + " code=" + code + "msg=" + message);
                        // Code 1 becomes a parameter error, while code 2 and every other code
                        // become a transmit error.
                        switch (code) {
                            case 1:
                                DownloadMsgAndTaskManger.INSTANCE.onParamError(msg);
                                break;
                            case 2:
                                DownloadMsgAndTaskManger.INSTANCE.onTransmitError(msg);
                                break;
                            default:
                                DownloadMsgAndTaskManger.INSTANCE.onTransmitError(msg);
                                break;
                        }
                    }
                });
                // The task is stored before it runs, so getDownLoadFileState and later requests
                // with the same attach id can find it.
                DownloadMsgAndTaskManger.INSTANCE.putToTaskMap(msg, downloadTask); // put an origin pure task to map
                downloadTask.run();
            }

            @Override
            public void onError(RequestError error) {
                Logger.e("requestDownloadFileInfo error:" + error.toString());
                DownloadMsgAndTaskManger.INSTANCE.onParamError(msg);
            }
        });
    }

    /**
     * Only a message with no attach url gets a new name, and the rename notice is sent in both
     * cases. When the file already exists, "(1)" is inserted before the last dot, so "report.pdf"
     * becomes "report(1).pdf". A name whose only dot is at index 0, or that has no dot, gets "(1)"
     * appended instead, so "README" becomes "README(1)".
     */
    private void setDownloadFileName(String fileName, BaseMsg msg) {
        String goMeDownloadFolderPath = ImFilePathUtils.getGoMeDownloadFolderPath();
        if (TextUtils.isEmpty(msg.getAttachUrl())) {
            String downLoadFilePath = goMeDownloadFolderPath + fileName;
            File file = new File(downLoadFilePath);
            if (file.exists()) {
                int suffixIndex = fileName.lastIndexOf(".");
                if (suffixIndex > 0) {
                    String suffix = fileName.substring(suffixIndex);
                    fileName = fileName.substring(0, suffixIndex) + "(1)" + suffix;
                } else {
                    fileName = fileName + "(1)";
                }
            }
            msg.setAttachUrl(fileName);
        }
        DownloadMsgAndTaskManger.INSTANCE.onReNameFile(msg);
    }

    /**
     * Keeps only the text after the last '/' or '\\', and returns null for null, an empty name,
     * "." or "..". For example, "dir/" gives an empty string and so returns null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    /**
     * Returns false and logs when the message is not waiting in the queue, for example because the
     * worker has already taken it.
     */
    private boolean remove(BaseMsg msg){
        if(blockingQueue.contains(msg)){
            return blockingQueue.remove(msg);
        }
        Logger.e("download queue not contains msg msgId="+msg.getMsgId()+" AttachId="+msg.getAttachId());
        return false;
    }

}
