/*
 * Holds one contiguous range of message sequence ids to pull in a single request, capped at
 * ONCE_PULL_SIZE, plus the send time of the last notice added. A first id of zero or less marks an
 * empty group. addItem widens the range and reports false once the group is full, so the caller
 * can start a new group.
 */
package com.cyroza.im.utils.pullchannelmsg;

import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.utils.Logger;

/**
 * 存在队列中的分组对象
 */
public class PullChannelMsgGroupBean {
    private long firstMsgSeqId;
    private long lastMsgSeqId;
    private long lastMsgSendTime;
    public static final int ONCE_PULL_SIZE=6;
    public PullChannelMsgGroupBean() {
    }

    public PullChannelMsgGroupBean(long firstMsgSeqId, long lastMsgSeqId,long lastMsgSendTime) {
        this.firstMsgSeqId = firstMsgSeqId;
        this.lastMsgSeqId = lastMsgSeqId;
        this.lastMsgSendTime=lastMsgSendTime;
    }

    public long getFirstMsgSeqId() {
        return firstMsgSeqId;
    }

    public void setFirstMsgSeqId(long firstMsgSeqId) {
        synchronized (this) {
            this.firstMsgSeqId = firstMsgSeqId;
        }

    }

    public long getLastMsgSeqId() {
        return lastMsgSeqId;
    }

    public long getLastMsgSendTime() {
        return lastMsgSendTime;
    }

    public int getSize(){
        synchronized (this) {
            // An empty group has size 0, whatever its last id holds.
            if(firstMsgSeqId<=0l){
                return 0;
            }
            // Counts every id in the range, not only the ids that were added; for example, first
            // 11 and last 16 give 6.
            return (int) Math.abs(lastMsgSeqId-firstMsgSeqId+1);
        }

    }

    public boolean addItem(ChannelMsgNotify msgNotify){
        if(msgNotify==null){
            Logger.e("msgNotify can not be null");
            return false;
        }
        synchronized (this) {
            if (isFull()) {
                return false;
            } else {
                // Only the first notice fixes the start. Each later notice moves only the end, so
                // adding 5 and then 9 gives a five-id range.
                if(firstMsgSeqId<=0l){
                    firstMsgSeqId=msgNotify.getMsgSeqId();
                }
                lastMsgSeqId = msgNotify.getMsgSeqId();
                lastMsgSendTime=msgNotify.getSendTime();
                return true;
            }
        }


    }
    /**
     * Full at six ids; for example, range 11 to 16 is full, so the seventh notice is refused.
     */
    private  synchronized boolean isFull(){
        return getSize()>=ONCE_PULL_SIZE;
    }
}
