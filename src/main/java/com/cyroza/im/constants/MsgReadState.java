/*
 * Read-state values; ordinals are 0, 1 and 2 in declaration order.
 */
package com.cyroza.im.constants;

public enum MsgReadState {

    /** 阅读状态 */
    READ_STATE,

    /** 未读状态 */
    UNREAD_STATE,
    
    UNREADNUM;

}
