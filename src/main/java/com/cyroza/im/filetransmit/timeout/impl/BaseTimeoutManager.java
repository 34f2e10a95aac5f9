/*
 * Keeps one delayed timer per message id and, if no cancel arrives before the delay ends, reports
 * a transfer error to the upload or download handler chosen by the message's direction. Tasks
 * enter through addTask and leave through cancelTask, cancelAllFileMsg or the timer itself via
 * removeMsg; subclasses only supply the two handlers. Pending nodes live in one insertion-ordered
 * map keyed by message id.
 */
package com.cyroza.im.filetransmit.timeout.impl;

import com.cyroza.im.filetransmit.statehandler.interfaze.ICallDownloadFileMsgStateHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.ICallUploadFileMsgStateHandler;
import com.cyroza.im.filetransmit.statehandler.interfaze.IFileMsgStateCallbackHandler;
import com.cyroza.im.filetransmit.timeout.interfaze.ITimeoutManager;
import com.cyroza.im.manager.attach.resend.DelayNode;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimerTask;

public abstract class BaseTimeoutManager<T extends BaseMsg> implements ITimeoutManager<T>, ICallDownloadFileMsgStateHandler<T>, ICallUploadFileMsgStateHandler<T> {
    /**
     * 5 * 60 * 1000 = 300000, passed as the delay of every node's timer task.
     */
    public static final int MAX_TIMEOUT = 5 * 60 * 1000;
    //键为msg的Id
    private HashMap<String, DelayNode<T>> msgToSendMap = new LinkedHashMap<String, DelayNode<T>>();

    @Override
    public synchronized void addTask(T msg) {
        if (msg == null)
            return;
        String msgid = msg.getMsgId();
        // A second addTask for the same msgId keeps the existing node, so its delay is not
        // restarted.
        if (!msgToSendMap.containsKey(msgid)) {
            DelayNode<T> node = createDelayNode(msgid, msg);
            msgToSendMap.put(msgid, node);
        }
    }

    @Override
    public boolean cancelTask(T msg) {
        // The result tells whether a pending task was actually found and stopped.
        return removeMsg(msg.getMsgId());

    }

    @Override
    public void cancelAllFileMsgTaskNotifyState() {
        cancelAllFileMsg(true);
    }

    @Override
    public void cancelAllFileMsgTaskNotNotifyState() {
        cancelAllFileMsg(false);
    }
    public void cancelAllFileMsg(boolean isNotify){
        if (msgToSendMap != null && !msgToSendMap.isEmpty()){
            // iterate over a copy, the map is modified inside the loop
            Collection<DelayNode<T>> delayNodes = new ArrayList<DelayNode<T>>(msgToSendMap.values());
            for (DelayNode<T> delayNode:delayNodes){
                if (delayNode != null){
                    T msg = delayNode.getMessageInfo();
                    // Only messages of type 6 are cancelled; nodes of other types stay in the map
                    // with their timers running.
                    if (msg != null && 6 == msg.getMsgType()){
                        delayNode.stopTimer();
                        msgToSendMap.remove(msg.getMsgId());
                        // With isNotify each cancelled message is reported as a transfer error to
                        // the handler for its direction, as if its timer had fired.
                        if (isNotify){
                            IFileMsgStateCallbackHandler<T> fileMsgStateCallbackHandler = getHandler(msg);
                            fileMsgStateCallbackHandler.onTransferError(msg);
                        }

                    }
                }
            }
        }
    }

    /**
     * 创建一个延时节点
     *
     * @param msgid
     * @return
     */
    private DelayNode createDelayNode(final String msgid, final T msg) {
        Logger.d("createDelayNode timer begin... msgid:" + msgid);
        DelayNode<T> node = new DelayNode<>();
        node.setMessageInfo(msg);
        node.setMessageid(msgid);
        node.setTimerTask(new TimerTask() {
            @Override
            public void run() {
                // The error is reported before removal: if the handler re-adds the message through
                // addTask, the key is still present so no second node is made, and removeMsg then
                // drops the existing one.
                getHandler(msg).onTransferError(msg);
                BaseTimeoutManager.this.removeMsg(msgid);
                Logger.d("createDelayNode timer delay finish msgid:" + msgid);
            }
        }, MAX_TIMEOUT);
        return node;
    }

    private IFileMsgStateCallbackHandler<T> getHandler(T msg) {
        if (msg.isReceive()) {//下载
            return getIFileDownloadStateHandler();
        } else {//上传
            return getIFileUploadStateHandler();
        }
    }

    /**
     * 从发送计时器集合中删除相应msgid的计时器
     *
     * @param msgid
     * @return
     */
    private boolean removeMsg(String msgid) {
        if (msgToSendMap.containsKey(msgid)) {
            Logger.d("removeMessageFromPool remove msgid:" + msgid);
            // The timer is stopped before the node leaves the map, so a removed entry cannot fire
            // later.
            msgToSendMap.get(msgid).stopTimer();
            msgToSendMap.remove(msgid);
            return true;
        } else {
            return false;
        }
    }
}
