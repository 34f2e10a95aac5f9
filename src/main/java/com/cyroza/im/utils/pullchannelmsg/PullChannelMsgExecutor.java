/*
 * Routes each missed-message notice to a pull queue for its channel, keyed by channel id in a map
 * shared by all callers of the singleton. The first notice for a channel creates that queue and
 * starts it on a background thread. Every later notice for the channel goes to the same queue.
 */
package com.cyroza.im.utils.pullchannelmsg;

import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.channebean.ChannelMsgNotify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取漏掉的消息
 */
public enum PullChannelMsgExecutor {
    INSTANCE;
    private Map<String,PullChannelMsgQueue> pullChannelMsgQueueHashMap=new ConcurrentHashMap<>();

    public void pullMsg(ChannelMsgNotify notify){
        String channelId = notify.getChannelId();
        PullChannelMsgQueue pullChannelMsgQueue = getPullChannelMsgQueue(channelId);
        if(pullChannelMsgQueue==null){
             pullChannelMsgQueue=initChannelMsgQueue(channelId);
        }
         pullChannelMsgQueue.addMsg(notify);

    }
    private PullChannelMsgQueue getPullChannelMsgQueue(String channelId){
        if (pullChannelMsgQueueHashMap == null) {
            return null;
        }
        return pullChannelMsgQueueHashMap.get(channelId);
    }
    private PullChannelMsgQueue initChannelMsgQueue(String channelId){
        PullChannelMsgQueue msgQueue = new PullChannelMsgQueue(channelId);
        pullChannelMsgQueueHashMap.put(channelId,msgQueue);
        // The queue starts before it receives its first notice; its run loop blocks on the empty
        // deque until addMsg, on the next line in pullMsg, offers a group.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(msgQueue);
        return msgQueue;
    }
}
