/*
 * Tracks running uploads by attachment id and fans their results out to every message sharing that
 * attachment, since one file may be forwarded in several messages. fileUploadTaskMap holds the
 * task per attachId and toNotifyMsgMap the message set per attachId. The queue fills the second
 * map before an upload starts, and putTaskToMap fills both once a task exists. Success and error
 * events notify through one IUploadCallback, then stop the task and drop both entries. Pause and
 * cancel with several messages detach only the matching one and keep the task running for the
 * rest.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl.tools;

import android.text.TextUtils;

import com.cyroza.im.filetransmit.realtransmit.request.IMNettyRequestUtils;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.CommonUploadFileCallBack;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.IUploadCallback;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 原则正在上传文件的msg都缓存在toNotifyMsgMap中 , 正在上传任务只缓存部分上传的task
 * 一个任务可能绑定多个msg(一个msg可能被多次转发)
 *
 */
public enum  UploadMsgAndTaskManger {
    INSTANCE;

    /**
     * Every notification in this class goes through this single callback instance.
     */
    private IUploadCallback uploadCallback = new CommonUploadFileCallBack();
    /**
     * 正在上传文件的任务
     */
    protected Map<String , FileUploadTask> fileUploadTaskMap = new ConcurrentHashMap<>();
    /**
     * 任务关联的消息(一个上传任务可能对应多个msg----相同的文件做了转发).
     */
    public Map<String , HashSet<BaseMsg>> toNotifyMsgMap = new ConcurrentHashMap<>();

    /**
     * 根据attachId获取上传任务
     * @param attachId
     * @return
     */
    public FileUploadTask getFileUploadTask(String attachId){
        return fileUploadTaskMap.get(attachId);
    }
    /**
     * 将任务与消息放入对应的缓存中
     * @param fileToUploadMsg
     * @param fileUploadTask
     */
    public void  putTaskToMap(BaseMsg fileToUploadMsg, FileUploadTask fileUploadTask) {
        // A message without an attachId cannot be keyed, so this throws instead of just logging
        // like putToNotifyMap.
        if (fileToUploadMsg == null || TextUtils.isEmpty(fileToUploadMsg.getAttachId())){
            throw new RuntimeException("msg to upload cannot be null and attachId cannot be empty");
        }
        fileUploadTaskMap.put(fileToUploadMsg.getAttachId() , fileUploadTask);
        putToNotifyMap(fileToUploadMsg);
    }

    /**
     * 缓存需要发送消息的msg
     * @param fileToUploadMsg
     */
    public void putToNotifyMap(BaseMsg fileToUploadMsg) {
        // Invalid messages are logged and skipped, so they never count toward getNotifyMapSize.
        if (fileToUploadMsg == null || TextUtils.isEmpty(fileToUploadMsg.getMsgId()) || TextUtils.isEmpty(fileToUploadMsg.getAttachId())){
            Logger.e("msg cannot be null and msgId vs attachId cannot be empty");
            return;
        }
        String attachId = fileToUploadMsg.getAttachId();
        HashSet<BaseMsg> baseMsgHashSet = toNotifyMsgMap.get(fileToUploadMsg.getAttachId());
        if (baseMsgHashSet == null){
            baseMsgHashSet = new HashSet<>();
        }
        // Duplicates are found by msgId rather than by the set's own equality, so the same message
        // registered twice stays in the set once.
        boolean hasCached = false;//是否已经存在缓存中
        for (BaseMsg  baseMsg : baseMsgHashSet) {
            if (TextUtils.equals(baseMsg.getMsgId() , fileToUploadMsg.getMsgId())){
                hasCached = true;
            }
        }
        if (!hasCached) {
            baseMsgHashSet.add(fileToUploadMsg);
        }
        // Stored back each time, which also creates the entry on first use; each new attachId
        // raises getNotifyMapSize by one.
        toNotifyMsgMap.put(attachId, baseMsgHashSet);
    }

    //停止所有的任务（仅仅改变状态知道引用消失）
    public void pauseAllUpload() {
        // Visits only attachments that have a task. For each, it pauses the task and calls
        // removeConnect, lets the callback save every message's progress, then drops both entries.
        // Removing through the iterator is supported on ConcurrentHashMap views.
        Iterator<Map.Entry<String, FileUploadTask>> iterator = fileUploadTaskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileUploadTask> next = iterator.next();
            String attachId = next.getKey();
            FileUploadTask fileUploadTask = next.getValue();
            fileUploadTask.pause();
            IMNettyRequestUtils.removeConnect(attachId);
            if (toNotifyMsgMap.containsKey(attachId)) {
                HashSet<BaseMsg> baseMsgHashSet = toNotifyMsgMap.get(attachId);
                if (baseMsgHashSet != null && !baseMsgHashSet.isEmpty()) {
                    Iterator<BaseMsg> baseMsgIterator = baseMsgHashSet.iterator();
                    while (baseMsgIterator.hasNext()) {
                        BaseMsg baseMsg = baseMsgIterator.next();
                        uploadCallback.onSaveProgress(baseMsg);
                        baseMsgIterator.remove();
                    }
                }
                toNotifyMsgMap.remove(attachId);
            }
            Logger.e("pauseUploadFile attachId is :" + attachId + " proval:" + fileUploadTask.getProgress());
            iterator.remove();
        }
    }


    /**
     * The progress goes to every message sharing the attachment, not only the one passed in.
     */
    public void onInProgress(BaseMsg baseMsg, int progress) {
        notifyState(baseMsg, 1, progress);
    }

    /**
     * All sharing messages are told first, then the task is stopped and the attachment forgotten.
     */
    public void onSuccess(BaseMsg baseMsg) {
        notifyState(baseMsg, 2, 100);
        stopTaskAndRemoveFromMapByAttachId(baseMsg.getAttachId());
    }



    /**
     * Error outcomes end the upload: all sharing messages are notified, then the task is stopped
     * and forgotten.
     */
    public void onParamError(BaseMsg baseMsg) {
        notifyState(baseMsg, 4, baseMsg.getAttachUpload());
        stopTaskAndRemoveFromMapByAttachId(baseMsg.getAttachId());
    }

    public void onTransmitError(BaseMsg baseMsg) {
        notifyState(baseMsg, 3, baseMsg.getAttachUpload());
        stopTaskAndRemoveFromMapByAttachId(baseMsg.getAttachId());
    }

    public void onPause(BaseMsg baseMsg) {
        //停止任务并从map中移除
        String attachId = baseMsg.getAttachId();
        // A message whose attachment is not tracked only has its state changed; no task is
        // touched.
        if (!toNotifyMsgMap.containsKey(attachId)) {
            //如果map中不包含
            uploadCallback.onPauseChangeState(baseMsg);
            return;
        }
        HashSet<BaseMsg> baseMsgSet = toNotifyMsgMap.get(attachId);
        if (baseMsgSet == null || baseMsgSet.isEmpty()) {
            uploadCallback.onPauseChangeState(baseMsg);
            return;
        }
        // With several messages on one file, only the message with the same msgId is paused and
        // removed. The task keeps running for the rest until the set is empty. For example,
        // pausing one of two forwarded copies leaves the other uploading.
        if (baseMsgSet.size() > 1) {
            //超过1个一个一个比较
            Iterator<BaseMsg> iterator = baseMsgSet.iterator();
            while (iterator.hasNext()) {
                BaseMsg withFileBaseMsg = iterator.next();
                if (withFileBaseMsg == null) {
                    continue;
                }
                if (TextUtils.equals(baseMsg.getMsgId(), withFileBaseMsg.getMsgId())) {
                    uploadCallback.onPauseChangeState(baseMsg);
                    iterator.remove();
                }
            }
            if (baseMsgSet.isEmpty()) {
                stopTaskAndRemoveFromMapByAttachId(attachId);
            }
        } else {
            // With a single tracked message the task is stopped without comparing msgIds, then the
            // given message is notified.
            stopTaskAndRemoveFromMapByAttachId(attachId);
            uploadCallback.onPauseChangeState(baseMsg);
        }
    }

    /**
     * Same steps as onPause, but each message is reported through the callback's onCancel.
     */
    public void onCancel(BaseMsg baseMsg) {
        String attchementId = baseMsg.getAttachId();
        // Messages not yet tracked are reported through onCancel as well.
        if (!toNotifyMsgMap.containsKey(attchementId)) {
            uploadCallback.onCancel(baseMsg);
            return;
        }
        HashSet<BaseMsg> baseMsgSet = toNotifyMsgMap.get(attchementId);
        if (baseMsgSet == null || baseMsgSet.isEmpty()) {
            uploadCallback.onCancel(baseMsg);
            return;
        }
        if (baseMsgSet.size() > 1) {
            //超过1个一个一个比较
            Iterator<BaseMsg> iterator = baseMsgSet.iterator();
            while (iterator.hasNext()) {
                BaseMsg withFileBaseMsg = iterator.next();
                if (withFileBaseMsg == null) {
                    continue;
                }
                if (TextUtils.equals(baseMsg.getMsgId(), withFileBaseMsg.getMsgId())) {
                    uploadCallback.onCancel(baseMsg);
                    iterator.remove();
                }
            }
            if (baseMsgSet.isEmpty()) {
                stopTaskAndRemoveFromMapByAttachId(attchementId);
            }
        } else {
            stopTaskAndRemoveFromMapByAttachId(attchementId);
            uploadCallback.onCancel(baseMsg);
        }
    }

    public int getNotifyMapSize() {
        // Counts attachments, not messages: three messages forwarding one file count as one.
        if (toNotifyMsgMap == null || toNotifyMsgMap.isEmpty()) {
            return 0;
        }
        return toNotifyMsgMap.size();
    }


    /**
     * An untracked attachment notifies only the given message, and a tracked one with an empty set
     * notifies nobody. Otherwise every message in the set is notified, whether or not it is the
     * given one.
     */
    private void notifyState(BaseMsg baseMsg, int msgState, int attachUploaded) {
        String attachId = baseMsg.getAttachId();
        if (!toNotifyMsgMap.containsKey(attachId)) {
            handlerState(baseMsg, msgState, attachUploaded, uploadCallback);
            return;
        }
        HashSet<BaseMsg> baseMsgSet = toNotifyMsgMap.get(attachId);
        if (baseMsgSet == null || baseMsgSet.isEmpty()) {
            return;
        }
        for (BaseMsg withFileBaseMsg : baseMsgSet) {
            if (withFileBaseMsg == null) {
                continue;
            }
            handlerState(withFileBaseMsg, msgState, attachUploaded, uploadCallback);
        }
    }

    /**
     * The attachUploaded value is used only for the in-progress state; unknown states are only
     * logged.
     */
    private void handlerState(BaseMsg baseMsg, int msgState, int attachUploaded, IUploadCallback uploadCallback) {
        switch (msgState) {
            case 1://上传中
                uploadCallback.onInProgress(attachUploaded, baseMsg);
                break;
            case 2://上传成功
                uploadCallback.onSuccess(baseMsg);
                break;
            case 3://传输错误
                uploadCallback.onTransferError(baseMsg);
                break;
            case 4://参数错误
                uploadCallback.onParamError(baseMsg);
                break;
            case 11://暂停
                uploadCallback.onPauseChangeState(baseMsg);
                break;
            case 12://取消
                uploadCallback.onCancel(baseMsg);
                break;
            default:
                Logger.e("state not support by function handlerState");
                break;
            }
    }

    /**
     * 停止上传任务并从上传任务Map中移除
     *
     * @param attachId
     */
    private void stopTaskAndRemoveFromMapByAttachId(String attachId) {
        //从任务Map中移除
        realStopTask(attachId);
        // Dropping the message set after stopping the task frees the attachment's slot in the
        // queue's limit of three.
        if (toNotifyMsgMap.containsKey(attachId)) {
            toNotifyMsgMap.remove(attachId);
        }
    }

    /**
     * 仅停止当前任务
     * @param attachId
     */
    private void realStopTask(String attachId) {
        // Pausing makes a chunk reply still in flight be dropped instead of sending the next
        // chunk; then removeConnect is called and the task is forgotten.
        if (fileUploadTaskMap.containsKey(attachId)) {
            FileUploadTask uploadTask = fileUploadTaskMap.get(attachId);
            Logger.d("pauseUploadFile attachId is :" + attachId + " proval:" + uploadTask.getProgress());
            uploadTask.pause();
            IMNettyRequestUtils.removeConnect(attachId);
            fileUploadTaskMap.remove(attachId);
        }
    }
}
