/*
 * Integer type codes for sent items, from 101 to 127; 105 to 108, 110 and 112 have no constant,
 * and declaration order is not numeric.
 */
package com.cyroza.im.data;

public class SenderType {


    public final static int SEND_MESSAGE = 101;

    public final static int SEND_GROUP_CONVERSATION_LIST = 102;

    public final static int SEND_PAGE_OFFLINE_MESSAGE = 103;

    public final static int SEND_READ_SEQ = 104;

    public final static int SEND_LOGOUT = 109;

    public final static int SEND_GROUP_CONVERSATION_LIST_BY_GRPID = 111;
    // 批提交群通知消息
    public final static int SEND_NOTICE_MESSAGE_ACK = 113;
    // 上传文件请求
    public final static int SEND_FILE_UPLOAD_QUERY = 118;
    // 开始上传文件
    public final static int SEND_BEGIN_UPLOAD = 119;
    // 开始下载查询
    public final static int SEND_DOWNLOAD_QUERY = 120;

    //开始下载
    public static final int SEND_BEGIN_DOWNLOAD = 121;
    // 已读回执
    public final static int SEND_READREPORT_MSG = 114;
    // 已读列表查询
    public final static int SEND_LISTMSGREADER = 115;
    // 获取未读数
    public final static int SEND_LISTMSGUNREADNUM = 116;
    //撤消消息
    public static final int SEND_REVOKE_MESSAGE = 117;

    /**
     * Channel and online-state codes 122 to 127 continue after 121 without gaps.
     */
    public static final int SEND_CHANNEL_READ_SEQ = 122;
    public static final int SEND_CHANNEL_DELETE_MSG = 123;
    public static final int SEND_CHANNEL_EDIT_MSG = 124;
    public static final int SEND_CHANNEL_READ_MSG_REPORT = 125;
    public static final int SEND_CHANNEL_MSG = 126;
    public static final int SEND_CHANGE_ONLINE_STATE = 127;


}
