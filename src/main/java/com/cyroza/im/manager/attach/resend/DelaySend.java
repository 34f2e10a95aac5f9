/*
 * Holds unconfirmed messages by message id in insertion order. Each message gets a 60-second
 * DelayNode timer when first added. Removing the id before the timer fires cancels it. If the
 * timer fires first, the message is taken out and the matching sender is told the resend failed.
 * put, remove and the expiry task all synchronize on the singleton, so each entry ends exactly one
 * way.
 */
package com.cyroza.im.manager.attach.resend;

import com.cyroza.im.manager.ChannelSender;
import com.cyroza.im.manager.CommonSender;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 延迟重发池：未能送达的消息放入池中等待重发（登录后 beginReSendMessage 逐条重发，
 * 成功回执时 removeMessageFromPool 取出）；超时仍在池中的消息按发送失败处理。
 */
public class DelaySend {
    /**
     * 消息在池中最长等待时间 60 s（单次发送等待回执 20 s）
     */
    private static final int MAX_TIMEOUT = 60 * 1000;

    private static volatile DelaySend instance;

    // 键为msgId
    private final Map<String, DelayNode<BaseMsg>> pool = new LinkedHashMap<String, DelayNode<BaseMsg>>();

    private DelaySend() {
    }

    /**
     * Double-checked locking on a volatile field creates the singleton once, without locking on
     * every later call.
     */
    public static DelaySend getInstance() {
        if (instance == null) {
            synchronized (DelaySend.class) {
                if (instance == null) {
                    instance = new DelaySend();
                }
            }
        }
        return instance;
    }

    public void putMessageInPool(XMessage message) {
        put(message);
    }

    public void putMessageInPool(ChannelMessage message) {
        put(message);
    }

    /**
     * @return true 表示消息在池中并已移除
     */
    public synchronized boolean removeMessageFromPool(String msgId) {
        if (msgId == null) {
            return false;
        }
        DelayNode<BaseMsg> node = pool.remove(msgId);
        if (node == null) {
            return false;
        }
        node.stopTimer();
        Logger.d("removeMessageFromPool remove msgid:" + msgId);
        return true;
    }

    private synchronized void put(final BaseMsg message) {
        // Messages without an id cannot be keyed and are dropped silently.
        if (message == null || message.getMsgId() == null) {
            return;
        }
        final String msgId = message.getMsgId();
        DelayNode<BaseMsg> node = pool.get(msgId);
        if (node != null) {
            // 已在池中：保留原计时，只更新消息对象
            node.setMessageInfo(message);
            return;
        }
        node = new DelayNode<BaseMsg>();
        node.setMessageid(msgId);
        node.setMessageInfo(message);
        pool.put(msgId, node);
        Logger.d("createDelayNode timer begin... msgid:" + msgId);
        // The 60 s timer starts only when the id is first added; re-adding the same id does not
        // extend it.
        node.setTimerTask(new TimerTask() {
            @Override
            public void run() {
                BaseMsg msg;
                synchronized (DelaySend.this) {
                    // Removing under the pool lock decides the race with removeMessageFromPool:
                    // whichever gets the node first wins. A node already removed makes this task
                    // return quietly.
                    DelayNode<BaseMsg> expired = pool.remove(msgId);
                    if (expired == null) {
                        return;
                    }
                    msg = expired.getMessageInfo();
                }
                Logger.d("createDelayNode timer delay finish msgid:" + msgId);
                // The listener is called outside the lock with code -1. Only XMessage and
                // ChannelMessage are reported; any other BaseMsg just leaves the pool.
                if (msg instanceof XMessage) {
                    CommonSender.getCommonSender().fireListenerReSendFailure(-1, (XMessage) msg);
                } else if (msg instanceof ChannelMessage) {
                    ChannelSender.getChannelSender().fireListenerReSendFailure(-1, (ChannelMessage) msg);
                }
            }
        }, MAX_TIMEOUT);
    }
}
