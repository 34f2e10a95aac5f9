package com.cyroza.module.im.bean;

import java.io.Serializable;

/**
 * Extra of the chat screen (key {@code Constants.IM_CHAT_EXTRA_DATA}): which kind of chat to open and
 * with whom. For a single chat {@code data} is the peer's {@code UserInfo}.
 */
public class ChatMessageData implements Serializable {
    /**
     * Changing this value breaks deserialization of instances written with the previous one.
     */
    private static final long serialVersionUID = 1L;

    /** Constants.ChatType: 1 single, 2 group. */
    public int chatType;
    /** Chat target; must be Serializable itself. */
    public Object data;
    /** Constants.ChatExtraType: 1 order, 2 share. */
    public int extraType;
}
