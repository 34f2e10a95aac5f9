/*
 * Holds one channel's state in memory: its id, name and type, the newest sequence id, the user's
 * read position, the highest locally received sequence id, an unread special-message count, and
 * block, sticky, last-message-time and extra values. Every member is a plain getter or setter with
 * no checks, so keeping the values consistent with each other is up to the callers. Unlike
 * ChannelMessage, none of its fields carry ORMLite annotations.
 */
package com.cyroza.im.model.channebean;

import com.cyroza.im.model.IdColumn;

/**
 * A fresh instance has isMsgBlocked explicitly false and localReceiveSeqId explicitly 0; every
 * other field starts at its Java default, such as 0, false or null.
 */
public class ChannelInfo extends IdColumn {

    // 频道id.
    private String channelId;

    // 频道名字.
    private String channelName;

    // 频道类型.
    private int channelType;

    // 频道最新id.
    private long maxSeqId;

    // 用户阅读id.
    private long readSeqId;

    // 未读特殊消息数量.
    private long sepcialMsgCount;

    // 是否屏蔽.
    private boolean isMsgBlocked = false;

    // 是否置顶.
    private long stickies;

    // 最后一条消息时间.
    private long lastMsgTime;

    // 额外信息.
    private String extra;

    // 本地收到的最大 seqId.
    private long localReceiveSeqId = 0;

    public long getLocalReceiveSeqId() {
        return localReceiveSeqId;
    }

    /**
     * Any value is stored, including one lower than the current value, so a caller that keeps the
     * highest received id must compare before calling.
     */
    public void setLocalReceiveSeqId(long localReceiveSeqId) {
        this.localReceiveSeqId = localReceiveSeqId;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public long getMaxSeqId() {
        return maxSeqId;
    }

    public void setMaxSeqId(long maxSeqId) {
        this.maxSeqId = maxSeqId;
    }

    public long getReadSeqId() {
        return readSeqId;
    }

    /**
     * Nothing ties readSeqId to maxSeqId here; a read id above the newest id is stored as given.
     */
    public void setReadSeqId(long readSeqId) {
        this.readSeqId = readSeqId;
    }

    public long getSepcialMsgCount() {
        return sepcialMsgCount;
    }

    public void setSepcialMsgCount(long sepcialMsgCount) {
        this.sepcialMsgCount = sepcialMsgCount;
    }

    public boolean isMsgBlocked() {
        return isMsgBlocked;
    }

    public void setMsgBlocked(boolean msgBlocked) {
        isMsgBlocked = msgBlocked;
    }

    public long getStickies() {
        return stickies;
    }

    public void setStickies(long stickies) {
        this.stickies = stickies;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Leaves out lastMsgTime and localReceiveSeqId, so log lines built from this string do not
        // show them.
        return "ChannelInfo{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelType=" + channelType +
                ", maxSeqId=" + maxSeqId +
                ", readSeqId=" + readSeqId +
                ", sepcialMsgCount=" + sepcialMsgCount +
                ", isMsgBlocked=" + isMsgBlocked +
                ", stickies=" + stickies +
                ", extra='" + extra + '\'' +
                '}';
    }
}
