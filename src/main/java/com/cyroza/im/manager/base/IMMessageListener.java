package com.cyroza.im.manager.base;

/**
 * 消息订阅者：只接收 getGroupId() 对应会话（或频道）的消息。
 * msg 为 XMessage 或 ChannelMessage。
 */
public abstract class IMMessageListener {

    /** 收到他人的新消息（或已有消息变化，如撤回） */
    public abstract void newMessageComing(int type, Object msg);

    /** 自己发出的消息 */
    public abstract void sendOutMessage(int type, Object msg);

    /** 订阅的会话/频道 id */
    public abstract String getGroupId();
}
