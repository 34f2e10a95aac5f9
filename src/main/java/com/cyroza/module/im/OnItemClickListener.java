/*
 * Click callbacks for a conversation list: a tap passes the conversation, and a long press passes
 * its position.
 */
package com.cyroza.module.im;

import com.cyroza.im.model.XConversation;

public interface OnItemClickListener {
    void setOnItemClickListener(XConversation xConversation);

    void setOnLongClickListener(int postion);
}
