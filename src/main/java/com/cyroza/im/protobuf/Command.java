/*
 * Names the 16-bit command codes as short constants, grouped by range: 1 to 5, then 0x01xx,
 * 0x02xx, 0x0300, 0x04xx and 0x10xx. Each value here is distinct, so a code picks out exactly one
 * command.
 */
package com.cyroza.im.protobuf;

public class Command {

    /**
     * Session-level codes take the small values 1 to 4, below every ranged group.
     */
    public static final short CMD_HEARTBEAT = 1;
    public static final short CMD_USER_LOGIN = 2;
    public static final short CMD_USER_LOGOUT = 3;
    public static final short CMD_USER_KICK = 4;

    //用户状态同步S-C
    public static final short CMD_CHANGE_ONLINE_STATE = 5;
    //系统响应0X0100
    public static final short CMD_NOTICE_MSG = 0X0100;
    /**
     * The largest code here, 0x1007, is 4103 and fits a signed short (maximum 32767), so the
     * (short) casts on this and the following constants leave each value unchanged.
     */
    public static final short CMD_GROUP_BY_ID = (short) 0X0102;

    public static final short CMD_NOTICE_MSG_ACK = (short) 0X0103;
    public static final short CMD_ROBOT_MSG = (short) 0X0104;

    //客户端消息 0X0201
    public static final short CMD_IM_SEND_MSG = 0x0201;
    public static final short CMD_READREPORT_MSG = (short) 0x0205;
    public static final short CMD_READREPORT_SYNCMSG = (short) 0x0206;
    public static final short CMD_LISTMSG_READER = (short) 0x0207;
    public static final short CMD_SUBMIT_READSEQID = (short) 0x0208;
    public static final short CMD_ISSUE_READ_SEQ = (short) 0x0209;
    public static final short CMD_REVOKE_MSG = (short) 0x020A;
    public static final short CMD_LISTMSG_UNREADNUM = (short) 0x020C;
    /** 大客户对话*/
    //用户发送0X0300
    public static final short CMD_CONSULT_IM_MSG = 0X0300;

    //频道消息类 0X0400
    public static final short CMD_CHANNEL_SEND_MSG = (short) 0X0400;
    /**
     * Channel codes run without gaps from 0x0400 to 0x040A.
     */
    public static final short CMD_CHANNEL_MSG_NOTIFY = (short) 0X0401;
    public static final short CMD_CHANNEL_SUBMIT_CHAN_READ_SEQ = (short) 0X0402;
    public static final short CMD_CHANNEL_ISSUE_CHAN_READ_SEQ = (short) 0X0403;
    public static final short CMD_CHANNEL_DELETE_CHAN_MSG = (short) 0X0404;
    public static final short CMD_CHANNEL_ISSUE_DELETE_CHAN_MSG = (short) 0X0405;
    public static final short CMD_CHANNEL_EDIT_CHAN_MSG = (short) 0X0406;
    public static final short CMD_CHANNEL_ISSUE_EDIT_CHAN_MSG = (short) 0X0407;
    public static final short CMD_CHANNEL_READ_MSG_REPORT = (short) 0X0408;
    public static final short CMD_CHANNEL_READ_REPORT_MSG_SYNC = (short) 0X0409;
    public static final short CMD_CHANNEL_ISSUE_PRAISE_MSG = (short) 0X040A;


    //文件
    public static final short CMD_UPLOADQUERT = (short) 0X1000;
    /**
     * In the file block each request code is even and its _RESULT counterpart is the next odd
     * value, e.g. CMD_UPLOAD 0x1002 and CMD_UPLOAD_RESULT 0x1003.
     */
    public static final short CMD_UPLOADQUERY_RESULT = (short) 0X1001;
    public static final short CMD_UPLOAD = (short) 0X1002;
    public static final short CMD_UPLOAD_RESULT = (short) 0X1003;
    public static final short CMD_DOWNLOADQUERT = (short) 0X1004;
    public static final short CMD_DOWNLOADQUERT_RESULT = (short) 0X1005;
    public static final short CMD_DOWNLOAD = (short) 0X1006;
    public static final short CMD_DOWNLOAD_RESULT = (short) 0X1007;

}
