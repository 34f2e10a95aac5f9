/*
 * Carries one channel notification as a Serializable value object: a noticeType, channel identity,
 * message fields (sequence id, type, sender, send time, @-mention data, push data, extra), read
 * fields (readUid, readSeqId), a count, like uids and an operator uid, nickname and time. The
 * class itself does not decide which fields matter for which notice. Every member is a plain
 * property with no validation or conversion. Unlike ChannelMessage, lists and ChannelPushData are
 * held as objects rather than as JSON text.
 */
package com.cyroza.im.model.channebean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class's structure, and adding or
 * removing fields makes streams written before the change unreadable. Serializing an instance also
 * fails unless the pushData object and the list implementations held in atUids and likeUids are
 * serializable.
 */
public class ChannelMsgNotify implements Serializable {

    private int noticeType;

    // 频道类型.
    private int channelType;

    private String channelName;

    private long sendTime;

    private int msgType;

    private long msgSeqId;

    private int specialMsg;

    private boolean isPull;

    private int isTimelyMsg;

    private String altExtra;

    private int atType;

    private List<Long> atUids;

    private ChannelPushData pushData;

    private String extra;

    private long uid;

    private String nickName;

    private long optTime;

    private String msgId;

    private long readUid;

    private long readSeqId;

    private long fromUid;

    private int count;

    private List<Long> likeUids;

    public int getAtType() {
        return atType;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this notification, and the same holds for likeUids.
     */
    public List<Long> getAtUids() {
        return atUids;
    }

    public void setAtUids(List<Long> atUids) {
        this.atUids = atUids;
    }

    public String getAltExtra() {
        return altExtra;
    }

    public void setAltExtra(String altExtra) {
        this.altExtra = altExtra;
    }

    /**
     * The getter and setter use isPull and setPull, while the field is also named isPull, so code
     * that finds properties by accessor name sees a property called pull.
     */
    public boolean isPull() {
        return isPull;
    }

    public void setPull(boolean pull) {
        isPull = pull;
    }

    public int getIsTimelyMsg() {
        return isTimelyMsg;
    }

    public void setIsTimelyMsg(int isTimelyMsg) {
        this.isTimelyMsg = isTimelyMsg;
    }

    public List<Long> getLikeUids() {
        return likeUids;
    }

    public void setLikeUids(List<Long> likeUids) {
        this.likeUids = likeUids;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getReadSeqId() {
        return readSeqId;
    }

    public void setReadSeqId(long readSeqId) {
        this.readSeqId = readSeqId;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgSeqId() {
        return msgSeqId;
    }

    public void setMsgSeqId(long msgSeqId) {
        this.msgSeqId = msgSeqId;
    }

    /**
     * The field here is called specialMsg, while the matching ChannelMessage field is
     * specialMsgType. Code that copies between the two must map the names by hand.
     */
    public int getSpecialMsg() {
        return specialMsg;
    }

    public void setSpecialMsg(int specialMsg) {
        this.specialMsg = specialMsg;
    }

    public ChannelPushData getPushData() {
        return pushData;
    }

    public void setPushData(ChannelPushData pushData) {
        this.pushData = pushData;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getOptTime() {
        return optTime;
    }

    public void setOptTime(long optTime) {
        this.optTime = optTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getReadUid() {
        return readUid;
    }

    public void setReadUid(long readUid) {
        this.readUid = readUid;
    }

    /**
     * Declared after the methods; field order has no effect in Java, and toString still prints
     * channelId second.
     */
    private String channelId;

    /**
     * Leaves out isPull, altExtra, atType and atUids, so @-mention and pull details do not appear
     * in log lines built from this string. pushData is printed through its own toString.
     */
    @Override
    public String toString() {
        return "ChannelMsgNotify{" +
                "noticeType=" + noticeType +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", channelName='" + channelName + '\'' +
                ", sendTime=" + sendTime +
                ", msgType=" + msgType +
                ", msgSeqId=" + msgSeqId +
                ", specialMsg=" + specialMsg +
                ", pushData=" + pushData +
                ", extra='" + extra + '\'' +
                ", uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", optTime=" + optTime +
                ", msgId='" + msgId + '\'' +
                ", readUid=" + readUid +
                ", readSeqId=" + readSeqId +
                ", fromUid=" + fromUid +
                ", count=" + count +
                ", likeUids=" + likeUids +
                ", isTimelyMsg=" + isTimelyMsg +
                '}';
    }
}
