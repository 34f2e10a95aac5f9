package com.cyroza.im.model.channebean;

/**
 * Identifies a "special" channel message (ChannelMessage.specialMsgType != 0) that a page of
 * channel messages or an unread count is taken relative to.
 */
public class ChannelSpecialMsg {

    /**
     * Nothing here sets these fields; there is no setter or constructor, and both values are only
     * read.
     */
    private long msgSeqId;
    private long sendTime;

    public long getMsgSeqId() {
        return msgSeqId;
    }

    public long getSendTime() {
        return sendTime;
    }
}
