/*
 * Keeps one download task per attachId together with the set of messages waiting on that
 * attachment, and passes download events on to those messages through a single callback.
 * putToTaskMap registers a task and its first message, and putToNotifyMap lets more messages join,
 * one entry per msgId. Progress, success, error and rename events go to every waiting message.
 * Success and both error events then stop the task and drop both map entries. Pause and cancel
 * remove only the matching message and stop the task once none remain. The two maps are
 * concurrent, but the message sets inside them are plain HashSets.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.tools;

import android.text.TextUtils;

import com.cyroza.im.filetransmit.realtransmit.download.impl.interfaze.IDownloadCallback;
import com.cyroza.im.filetransmit.realtransmit.request.IMNettyRequestUtils;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum DownloadMsgAndTaskManger {
    INSTANCE;
    /**
     * Every notification in this enum goes through this one callback instance.
     */
    private IDownloadCallback downloadCallback = new CommonDownloadFileCallBack();
    protected Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    /**
     * The inner HashSets are not synchronized, so only the outer map lookups are safe across
     * threads.
     */
    public Map<String, HashSet<BaseMsg>> toNotifyMsgMap = new ConcurrentHashMap<>();

    /**
     * Returns null if no task was registered or if the task has already been stopped.
     */
    public DownloadTask getFileDownloadTask(String attachId){
      return taskMap.get(attachId);
    }

    /**
     * Throws rather than logging, unlike putToNotifyMap, so a task is never stored under a null or
     * empty key.
     */
    public void putToTaskMap(BaseMsg downloadMsg,DownloadTask task){
        if (downloadMsg==null||TextUtils.isEmpty(downloadMsg.getAttachId())){
            throw new RuntimeException("msg to download cannot be null and attachId cannot be empty");
        }
       // A second call with the same attachId overwrites the stored task without pausing the
       // earlier one.
       taskMap.put(downloadMsg.getAttachId(),task);
       putToNotifyMap(downloadMsg);
    }

    /**
     * Empties both maps. Each task is paused and its connection dropped, and each waiting message
     * gets onSaveProgress before its entry is removed.
     */
    public void pauseAllTask(){
        Iterator<Map.Entry<String, DownloadTask>> iterator = taskMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, DownloadTask> taskEntry = iterator.next();
            String attachId = taskEntry.getKey();
            DownloadTask task = taskEntry.getValue();
            task.pause();
            IMNettyRequestUtils.removeConnect(attachId);
            if (toNotifyMsgMap.containsKey(attachId)) {
                Set<BaseMsg> msgSet = toNotifyMsgMap.get(attachId);
                if (msgSet != null && !msgSet.isEmpty()) {
                    Iterator<BaseMsg> msgIterator = msgSet.iterator();
                    while (msgIterator.hasNext()) {
                        BaseMsg msg = msgIterator.next();
                        downloadCallback.onSaveProgress(msg);
                        // Removing while iterating is done through the iterator to avoid a
                        // ConcurrentModificationException on the HashSet.
                        msgIterator.remove();
                    }
                }
                toNotifyMsgMap.remove(attachId);
            }
            Logger.e("pause downloadFile attachId is :" + attachId + " proval:" + task.getProgress());
            // Removing through the entry-set iterator takes the entry out of taskMap itself.
            iterator.remove();
        }
    }



    /**
     * Invalid input is only logged, so a message without a msgId or attachId is never notified
     * through the map.
     */
    public void putToNotifyMap(BaseMsg downloadMsg){
            if (downloadMsg==null||TextUtils.isEmpty(downloadMsg.getMsgId())||TextUtils.isEmpty(downloadMsg.getAttachId())){
                Logger.e("msg cannot be null and msgId vs attachId cannot be empty");
                return;
            }
            String attachId = downloadMsg.getAttachId();
            HashSet<BaseMsg> set = toNotifyMsgMap.get(downloadMsg.getAttachId());
            if (set==null){
                set = new HashSet<>();
            }
            boolean isNeedAdd =true;
            // Duplicates are found by msgId, not by BaseMsg equality. For example, if messages A
            // and B both have msgId "m1", adding B after A keeps only A.
            for (BaseMsg msg:set){
                if (TextUtils.equals(msg.getMsgId(),downloadMsg.getMsgId())){
                    isNeedAdd = false;
                }
            }
            if (isNeedAdd){
                set.add(downloadMsg);
            }
            // Needed when the set was just created. For an existing set it stores the same object
            // again.
            toNotifyMsgMap.put(attachId, set);
    }

    public void onInProgress(BaseMsg msg,int progress){
        // A progress update goes to every waiting message, and the task keeps running.
        notifyState(msg, 1, progress);
    }

    public void onSuccess(BaseMsg msg){
        // Success always reports 100 to all waiting messages before the task is stopped and the
        // entries are dropped.
        notifyState(msg, 2, 100);
        stopTaskAndRemoveFromMapByAttachId(msg.getAttachId());
    }

    public void onParamError(BaseMsg msg){
        // The message's getAttachUpload() value is passed as the progress argument, although only
        // state 1 uses it in handlerState.
        notifyState(msg, 4, msg.getAttachUpload());
        stopTaskAndRemoveFromMapByAttachId(msg.getAttachId());
    }

    public void onTransmitError(BaseMsg msg){
        notifyState(msg, 3, msg.getAttachUpload());
        stopTaskAndRemoveFromMapByAttachId(msg.getAttachId());
    }

    public void onReNameFile(BaseMsg msg){
        // Renaming notifies all waiting messages but leaves the task and the maps untouched.
        notifyState(msg, 5, msg.getAttachUpload());
    }

    /**
     * With two or more waiting messages, only those whose msgId equals the given message's msgId are notified
     * and removed, and the task stops once none are left; with exactly one, the task stops before
     * the callback runs.
     */
    public void onPause(BaseMsg msg){
        String attachId = msg.getAttachId();
        // When nothing is registered, only the given message is notified and no task is stopped.
        if (!toNotifyMsgMap.containsKey(attachId)){
            downloadCallback.onPauseChangeState(msg);
            return;
        }
        Set<BaseMsg> set = toNotifyMsgMap.get(attachId);
        // The key exists but no messages wait on it. The callback still runs, but the task is left
        // in taskMap.
        if (set==null||set.isEmpty()){
            downloadCallback.onPauseChangeState(msg);
        }else{
            if (set.size()>1){
               Iterator<BaseMsg> iterator = set.iterator();
                while (iterator.hasNext()){
                    BaseMsg uMsg = iterator.next();
                    // The comparison is between msgIds, so only the waiting message that is the
                    // same message as the one being paused matches.
                    if (uMsg!=null&&TextUtils.equals(msg.getMsgId(),uMsg.getMsgId())){
                        downloadCallback.onPauseChangeState(msg);
                        iterator.remove();
                    }
                }
                // The download keeps going for the other waiting messages, and stops only when the
                // paused one was the last.
                if (set.isEmpty()){
                    stopTaskAndRemoveFromMapByAttachId(attachId);
                }
            }
            else{
                stopTaskAndRemoveFromMapByAttachId(attachId);
                downloadCallback.onPauseChangeState(msg);
            }
        }
    }

    /**
     * Same flow as onPause, but the callback's onCancel is used, also when nothing is registered
     * for the attachId.
     */
    public void onCancel(BaseMsg msg){
        String attachId = msg.getAttachId();
        if (!toNotifyMsgMap.containsKey(attachId)){
            downloadCallback.onCancel(msg);
           return;
        }
        Set<BaseMsg> set = toNotifyMsgMap.get(attachId);
        // If the key exists with an empty set, the task is not stopped here either, just as in
        // onPause.
        if (set==null||set.isEmpty()){
            downloadCallback.onCancel(msg);
        }else{
            if (set.size()>1){
                Iterator<BaseMsg> iterator = set.iterator();
                while (iterator.hasNext()){
                    BaseMsg uMsg = iterator.next();
                    if (uMsg!=null&&TextUtils.equals(msg.getMsgId(),uMsg.getMsgId())){
                        downloadCallback.onCancel(msg);
                        iterator.remove();
                    }
                }
                if (set.isEmpty()){
                    stopTaskAndRemoveFromMapByAttachId(attachId);
                }
            }
            else{
                stopTaskAndRemoveFromMapByAttachId(attachId);
                downloadCallback.onCancel(msg);
            }
        }
    }

    @SuppressWarnings("unused")
    private void notifyStateByMsgId(BaseMsg msg,int state,int progress){
        String attachId = msg.getAttachId();
        String msgId = msg.getMsgId();
        if (!toNotifyMsgMap.containsKey(attachId)){
            handlerState(msg, state, progress, downloadCallback);
            return;
        }
        Set<BaseMsg> set = toNotifyMsgMap.get(attachId);
        if (set==null||set.isEmpty()){
            return;
        }else{
            for (BaseMsg uMsg:set){
                if (uMsg!=null&&TextUtils.equals(msgId,uMsg.getMsgId())){
                    handlerState(uMsg,state,progress,downloadCallback);
                }
            }
        }

    }

    /**
     * When the attachId is absent, only the given message is notified. When the set is empty,
     * nobody is. Otherwise every non-null message in the set is notified, whether or not it is the
     * given one.
     */
    private void notifyState(BaseMsg msg,int state,int progress){
        String attachId = msg.getAttachId();
        if (!toNotifyMsgMap.containsKey(attachId)){
            handlerState(msg, state, progress, downloadCallback);
            return;
        }
        Set<BaseMsg> set = toNotifyMsgMap.get(attachId);
        if (set==null||set.isEmpty()){
            return;
        }else{
            for (BaseMsg uMsg:set){
                if (uMsg!=null){
                    handlerState(uMsg,state,progress,downloadCallback);
                }
            }
        }

    }

    /**
     * Maps the codes to callbacks: 1 progress, 2 success, 3 transfer error, 4 parameter error, 5
     * rename, 11 pause state, 12 cancel. Only state 1 passes the progress value on.
     */
    private void handlerState(BaseMsg msg,int state,int progress,IDownloadCallback callback){
        switch (state) {
            case 1:
                callback.onInProgress(progress, msg);
                break;
            case 2:
                callback.onSuccess(msg);
                break;
            case 3:
                callback.onTransferError(msg);
                break;
            case 4:
                callback.onParamError(msg);
                break;
            case 5:
                callback.onRenameFile(msg);
                break;
            case 12:
                callback.onCancel(msg);
                break;
            case 11:
                callback.onPauseChangeState(msg);
                break;
            default:
                Logger.e("state not support by function handlerState");
                break;
        }
    }


    /**
     * The task is stopped before its message set is dropped. Afterwards, notifyState for this
     * attachId takes the absent-key branch and reaches only the message passed in.
     */
    private void stopTaskAndRemoveFromMapByAttachId(String attachId){
        realStopTask(attachId);
        if (toNotifyMsgMap.containsKey(attachId)){
            toNotifyMsgMap.remove(attachId);
        }
    }


    private void realStopTask(String attachId){
        if (taskMap.containsKey(attachId)) {
            DownloadTask task = taskMap.get(attachId);
            // A task stored under a null value would throw here, since getProgress is called
            // before any check.
            Logger.d("pauseDownloadFile attachId is :" + attachId + " proval:" + task.getProgress());
            task.pause();
            // The connection is keyed by attachId, the same key DownloadRequestService uses when
            // sending requests.
            IMNettyRequestUtils.removeConnect(attachId);
            taskMap.remove(attachId);
        }
    }

}
