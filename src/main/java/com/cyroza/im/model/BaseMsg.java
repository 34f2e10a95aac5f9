package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Common base of chat messages (XMessage) and channel messages (ChannelMessage): the message type
 * column and the attachment accessors of XAttach, so file transfer code can handle both.
 */
public abstract class BaseMsg extends IdColumn implements XAttach {

    /**
     * XAttach.TYPE_* (1 text, 2 voice, 3 image, 4 video, 5 location, 6 file, ...).
     */
    @DatabaseField(columnName = "msgType")
    protected int msgType;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * True when the message was sent by someone else than the current IM user.
     */
    public abstract boolean isReceive();
}
