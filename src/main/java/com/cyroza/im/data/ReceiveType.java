/*
 * Integer type codes for received items, all from 0 to 49, so none overlaps SenderType's 101 to
 * 127. Declaration order is not numeric, and 4, 10 to 13, 17 and 18 have no constant.
 */
package com.cyroza.im.data;

public class ReceiveType {
    public final static int MESSAGE_NEWMESSAGE = 0;

    public final static int MESSAGE_CMDMESSAGE = 1;

    public final static int MESSAGE_REP = 2;

    public final static int CONNECT = 3;

    public final static int LOGOUT = 5;

    public final static int GROUP_CONVERSATION = 6;
    // 分页获取历史记录
    public final static int PAGE_HISTORY_MESSAGE = 7;


    // 咨询
    public final static int CONSULT = 8;
    // 踢人
    public final static int KICK_USER = 9;

    public final static int CONSULT_REP = 20;

    public final static int CONSULT_NEWMESSAGE = 21;

    /**
     * Declared between 21 and 22 though its value is 16.
     */
    public final static int GROUP_CONVERSATION_BY_GRPID = 16;

    // 通知消息
    public final static int NOTICE_MSG = 22;
    // 请求离线通知
    public final static int NOTICE_OFFLINE_MSG = 23;
    // 通知消息ack
    public final static int NOTICE_MSG_ACK = 24;
    // 已读回执消息回应
    public final static int READREPORT_MSG = 25;
    // 已读消息同步
    public final static int READREPORT_SYNC_MSG = 26;
    // 群成员列表消息已读未读
    public final static int LISTMSGREADER = 27;
    // 群列表中，显示未读消息数量
    public final static int LISTMSGUNREAD_NUM = 28;
    // 同步服务器时间
    public static final int SERVER_DIFF_TIME = 29;

    //撤消消息回应
    public static final int REVOKE_MSG_ACK = 30;

    //获取离线消息ack
    public static final int PAGE_OFFLINE_MSG = 31;

    //获取服务器资源
    public static final int SERVICE_RESOURCE = 32;

    //上传文件请求查询返回
    public static final int UPLOADQUERY_RESULT = 33;

    //上传文件返回
    public static final int UPLOADFILE_RESULT = 34;

    //下载文件请求查询返回
    public static final int DOWNLOADQUERY_RESULT = 35;

    //下载文件返回
    public static final int DOWNLOADFILE_RESULT = 36;

    /**
     * Channel codes 37 to 48 follow one another without gaps.
     */
    public static final int CHANNEL_MSG_NOTIFY = 37;
    public static final int CHANNEL_SUBMIT_READ_SEQ = 38;
    public static final int CHANNEL_ISSUE_READ_SEQ = 39;
    public static final int CHANNEL_DELETE_MSG = 40;
    public static final int CHANNEL_ISSUE_DELETE_MSG_NOTI = 41;
    public static final int CHANNEL_EDIT_MSG = 42;
    public static final int CHANNEL_ISSUE_EDIT_MSG = 43;
    public static final int CHANNEL_READ_MSG_REPORT = 44;
    public static final int CHANNEL_READ_REPORT_MSG_SYNC = 45;
    public static final int CHANNEL_SEND_MSG_ACK = 46;
    public static final int CHANNEL_RECEIVE_MSG = 47;
    /**
     * Same name as NoticeType.CHANNEL_ISSUE_PRAISE_MSG but a different value, 48 against 2006.
     */
    public static final int CHANNEL_ISSUE_PRAISE_MSG = 48;

    //状态，上下线
    public static final int CHANGE_ONLINE_STATE = 49;

    /**
     * 14, 15 and 19 are declared last, after the higher codes above them.
     */
    public final static int ISSUE_READSEQ_MSG = 14;//同步已读未读

    public final static int SUBMIT_READSEQ_MSG = 15;//提交已读sequence

    public final static int TOKEN_TIMEOUT_NEEDLOGIN = 19;//需要重新登录

}
