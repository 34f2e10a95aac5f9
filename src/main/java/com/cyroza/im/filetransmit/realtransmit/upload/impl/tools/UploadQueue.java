/*
 * Runs a loop on a background thread that takes waiting messages one at a time and starts their
 * uploads while fewer than three attachments are tracked by UploadMsgAndTaskManger. For each
 * message it validates the file and registers the message in the notify map. It then asks the
 * server how many bytes it already holds, and either reports success, resumes the existing
 * FileUploadTask or creates a new one. Results and pause or cancel logic live in
 * UploadMsgAndTaskManger. onPauseAllNotChangeState ends the loop, empties the queue and pauses
 * every task.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl.tools;

import android.text.TextUtils;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.UploadFileRequestService;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.UploadedLengthRequestCallback;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadQueue implements Runnable {
    /**
     * Starts true and is set true again on entry to run; FileUploadInstance restarts the loop when
     * it reads false.
     */
    private boolean isRun = true;
    private BlockingQueue<BaseMsg> blockingQueue;
    private BaseMsg curUploadMsg = null;//当前上传的Msg
    public UploadQueue() {
        blockingQueue = new LinkedBlockingQueue<>();
    }

    public void addItem(BaseMsg item) {
        blockingQueue.add(item);
    }

    public boolean isEmpty(){
        return blockingQueue.isEmpty();
    }

    public boolean contains(BaseMsg msg) {
        // Matches with BaseMsg's equals and sees only waiting messages, not one already taken for
        // upload.
        return blockingQueue.contains(msg);
    }

    private void stop() {
        isRun = false;
    }

    public boolean isRun() {
        return this.isRun;
    }

    /**
     * The manager handles a message that is already uploading; removing it from the queue keeps a
     * waiting copy from starting later.
     */
    public void pauseMsg(BaseMsg baseMsg) {
        UploadMsgAndTaskManger.INSTANCE.onPause(baseMsg);
        remove(baseMsg);
    }
    
    public void cancelMsg(BaseMsg baseMsg){
        UploadMsgAndTaskManger.INSTANCE.onCancel(baseMsg);
        remove(baseMsg);
    }

    public void onPauseAllNotChangeState() {
        // Set first so the loop exits at its next check; waiting messages are discarded without
        // any state callback, then running tasks are paused.
        stop();//停止循环
        //其他处于等待状态的消息
        Iterator<BaseMsg> msgIterator = blockingQueue.iterator();
        while (msgIterator.hasNext()) {
            BaseMsg msg = msgIterator.next();
            Logger.e("pauseUploadFile hashval remove msg :" + msg.getMsgId() + " attachId:=" + msg.getAttachId());
            msgIterator.remove();
        }
        UploadMsgAndTaskManger.INSTANCE.pauseAllUpload();
    }


    @Override
    public void run() {
        isRun = true;
        //整个队列在未中断run时持续循环
        while (isRun) {
            try {
                if (!isRun) {
                    break;
                }
                //待上传的文件小于3个才开启上传
                if (UploadMsgAndTaskManger.INSTANCE.getNotifyMapSize() < 3) {
                    // take blocks this thread until a message is queued.
                    curUploadMsg = blockingQueue.take();
                    if (curUploadMsg != null) {
                        Logger.e("uploadMsg msgId=" + curUploadMsg.getMsgId() + " AttachId=" + curUploadMsg.getAttachId());
                        // checkInvalidMsg reports invalid messages itself, and they are never
                        // registered.
                        if (checkInvalidMsg(curUploadMsg)) {
                            Logger.e("invalid file msg");
                            continue;
                        }
                        // Registering first makes the message count toward the limit at once and
                        // lets a failed length request reach it through notifyState.
                        UploadMsgAndTaskManger.INSTANCE.putToNotifyMap(curUploadMsg);//待上传数量+1
                        //上传文件到文件服务器
                        requestAndUploadFile(curUploadMsg);
                    }
                    if (!isRun) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and the loop continues, so one failing message does not
                // stop the queue.
                e.printStackTrace();
            }
        }
        System.out.println("stop");
        isRun = false;
    }



    /**
     * Returns once the length request is sent; the outcome arrives later in its callbacks. An
     * existing task for the attachment is either still uploading, in which case the message is
     * dropped but already sits in the shared notify set, or resumed from the server's offset.
     * Without a task, a new one is created once the offset is known.
     */
    private void requestAndUploadFile(final BaseMsg baseMsg) {
        //文件的检测转移到上一个函数
        final String filePath = baseMsg.getOriginalPath();
        final File fileOfMsg = new File(filePath);
        FileUploadTask fileUploadTask = UploadMsgAndTaskManger.INSTANCE.getFileUploadTask(baseMsg.getAttachId());
        if (fileUploadTask != null) {
            //如果重复且上传中，直接丢弃
            if (fileUploadTask.isUpLoading()) {
                Logger.e("requestAndUploadFile same file ");
                return;
            }

            final long finalFileSize1 = fileOfMsg.length();

            requestUploadedLength(baseMsg, new UploadedLengthRequestCallback() {
                @Override
                public void onSuccess(long uploadedLength) {
                    // The server already holds the whole file: for a 102400-byte file with
                    // uploadedLength 102400, success is reported without sending a chunk.
                    if (uploadedLength >= finalFileSize1) {
                        UploadMsgAndTaskManger.INSTANCE.onSuccess(baseMsg);
                    } else {
                        // The offset is set before beginToUpload, which uses it as the position of
                        // the first chunk.
                        fileUploadTask.setCompleteSize(uploadedLength);
                        fileUploadTask.beginToUpload();
                    }
                }
                @Override
                public void onFailed() {
                    UploadMsgAndTaskManger.INSTANCE.onTransmitError(baseMsg);

                }
            });
        } else {
            final long finalFileSize2 = fileOfMsg.length();

            Logger.e("fileUpLoadFuc sendUploadRequest ");
            requestUploadedLength(baseMsg, new UploadedLengthRequestCallback() {
                @Override
                public void onSuccess(long uploadedLength) {
                    if (uploadedLength >= finalFileSize2) {
                        UploadMsgAndTaskManger.INSTANCE.onSuccess(baseMsg);
                    } else {
                        realUploadFile(baseMsg,uploadedLength);
                    }
                }
                @Override
                public void onFailed() {
                    UploadMsgAndTaskManger.INSTANCE.onTransmitError(baseMsg);
                }
            });
        }
    }

    /**
     * 检测msg是否有效
     * @param baseMsg
     * @return  true 无效
     */
    private boolean checkInvalidMsg(BaseMsg baseMsg) {
        // Returns true for an unusable message. A null message is dropped silently. An empty path,
        // a missing file, an empty attachId or a size of 0 or less is first reported to the
        // manager as a parameter error.
        Logger.e("fileUpLoadFuc execute ");
        //消息是否有效
        if (baseMsg == null) {
            Logger.d("fileUpLoadFuc msg isnull ");
            return true;
        }
        final String filePath = baseMsg.getOriginalPath();
        //为空设置失败
        if (TextUtils.isEmpty(filePath)) {
            Logger.e("file to upload filePath is empty");

            UploadMsgAndTaskManger.INSTANCE.onParamError(baseMsg);
            return true;
        }
        // 文件不存在设置失败：
        if (!new File(filePath).exists()) {
            Logger.e("file to upload not exist");
            UploadMsgAndTaskManger.INSTANCE.onParamError(baseMsg);
            return true;
        }
        //文件大小为0或attachid为空不操作
        if (TextUtils.isEmpty(baseMsg.getAttachId()) || baseMsg.getAttachSize() <= 0) {
            Logger.d("fileUpLoadFuc msgAttachId is empty or attach size is 0");
            UploadMsgAndTaskManger.INSTANCE.onParamError(baseMsg);
            return true;

        }
        Logger.e("begin to upload: " + baseMsg.getAttachName() + " filesize=" + baseMsg.getAttachSize() + " msgAttachId=" + baseMsg.getAttachId() + " msgId=" + baseMsg.getMsgId());
        return false;
    }

    //请求已经上传的length 如果超过总长度，设置为成功下载。 反之发送上传请求。
    private void requestUploadedLength(final BaseMsg baseMsg, final UploadedLengthRequestCallback uploadedLengthRequestCallback) {
        // Passes on the server's uploaded byte count only when the reply's result is 0; a null
        // reply, any other result or a request error all become onFailed.
        UploadFileRequestService.sendUploadRequestRealTime(baseMsg, new IRequestCallback<FileInfo>() {
            @Override
            public void onSuccess(FileInfo response) {
                if (response == null) {
                    uploadedLengthRequestCallback.onFailed();
                } else if (response.getResult() == 0) {
                    uploadedLengthRequestCallback.onSuccess(response.getUploaded());

                } else {
                    uploadedLengthRequestCallback.onFailed();
                }
            }

            @Override
            public void onError(RequestError e) {
                Logger.e("error:请求上传异常" + e.toString());
                uploadedLengthRequestCallback.onFailed();
            }
        });
    }

    /**
     * 真正的上传文件
     * @param baseMsg
     * @param uploadedLength
     */
    private void realUploadFile(final BaseMsg baseMsg,long uploadedLength) {
        // Reuses a task already mapped to the attachId; only a new task is bound to this message's
        // callbacks and registered through putTaskToMap.
        FileUploadTask fileUploadTask;//判断是否需要新建上传任务
        String attachId = baseMsg.getAttachId();
        String filePath = baseMsg.getOriginalPath();
        fileUploadTask = UploadMsgAndTaskManger.INSTANCE.getFileUploadTask(attachId);
        if (fileUploadTask == null) {
            // The callbacks close over baseMsg, but the manager fans each event out to every
            // message sharing the attachment.
            fileUploadTask = new FileUploadTask(attachId, filePath, uploadedLength, new ITransmitCallback() {
                @Override
                public void onSuccess(String attachId) {
                    UploadMsgAndTaskManger.INSTANCE.onSuccess(baseMsg);
                }

                @Override
                public void onProgress(String attachId, int progress) {
                    UploadMsgAndTaskManger.INSTANCE.onInProgress(baseMsg, progress);
                }

                @Override
                public void onError(String attachId, int errorCode, String errorMessage) {
                    Logger.e("upload file error attachId= " + attachId + " code=" + errorCode + "msg=" + errorMessage);
                    // Codes other than the two defined ones are handled like transmit errors.
                    switch (errorCode) {
                        case ITransmitCallback.ERROR_CODE_PARAM_ERROR:
                            UploadMsgAndTaskManger.INSTANCE.onParamError(baseMsg);
                            break;
                        case ITransmitCallback.ERROR_CODE_TRANSMIT_ERROR:
                            UploadMsgAndTaskManger.INSTANCE.onTransmitError(baseMsg);
                            break;
                        default:
                            UploadMsgAndTaskManger.INSTANCE.onTransmitError(baseMsg);
                            break;
                    }
                }
            });

            UploadMsgAndTaskManger.INSTANCE.putTaskToMap(baseMsg, fileUploadTask);
        }
        fileUploadTask.beginToUpload();
    }

    private boolean remove(BaseMsg baseMsg) {
        // Logs and returns false when the message is not waiting, for example because the loop has
        // already taken it.
        if (blockingQueue.contains(baseMsg)) {
            return blockingQueue.remove(baseMsg);
        } else {
            Logger.e("upload queue not contains msg msgId=" + baseMsg.getMsgId() + " AttachId=" + baseMsg.getAttachId());
            return false;
        }

    }
}
