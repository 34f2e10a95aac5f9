/*
 * Maps one notice, such as a friend or group request, to the x_notice table through ORMLite. It
 * records sender, receiver, content, time, read flag and handling status. Every field has a
 * default (false, 0 or ""), so an unsaved notice holds no null strings. The two-argument
 * setGroupid builds an order-independent key from a pair of user ids, so both directions of one
 * pair share one groupid.
 */
package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "x_notice")
public class XNotice extends IdColumn {


    @DatabaseField(columnName = "isRead")
    private boolean isRead; //是否已读

    @DatabaseField(columnName = "messageid")
    private String messageid = ""; //消息ID

    /**
     * Stored as an int. The codes 1, 2 and 3 are not enforced, and the default 0 matches none of
     * them.
     */
    @DatabaseField(columnName = "noticetype")
    private int noticetype = 0; //消息分类 1 好友，2,群,3通知框

    @DatabaseField(columnName = "groupid")
    private String groupid = ""; //消息的分类id，分单聊群聊

    @DatabaseField(columnName = "fromuid")
    private long fromuid = 0; //原始发送用户id

    @DatabaseField(columnName = "fromname")
    private String fromname = ""; //用户名、群名等

    @DatabaseField(columnName = "touid")
    private long touid = 0; //接收用户id

    @DatabaseField(columnName = "content")
    private String content = ""; //消息内容

    @DatabaseField(columnName = "time")
    private long time = 0;//时间

    @DatabaseField(columnName = "greetype")
    private int greetype = 0; //GreetType枚举类型 如 群系统太消息，邀请、同意/拒绝

    @DatabaseField(columnName = "extra")
    private String extra = ""; //不同事件对应不通内容
    //SendUserInformation/INVITE ： 直接重发邀请消息，同意进群
    //EXIT/ KICKOUT / MSG    ：不处理 null
    //GROUP_DISSOLVE ：跳转到会话列表

    @DatabaseField(columnName = "status")
    private int status = 0;//0未处理，1已同意，2已拒绝

    /**
     * Spare text columns; like extra, they hold free text whose structure is not checked here.
     */
    @DatabaseField(columnName = "extra1")
    private String extra1 = "";

    @DatabaseField(columnName = "extra2")
    private String extra2 = "";

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public int getNoticetype() {
        return noticetype;
    }

    public void setNoticetype(int noticetype) {
        this.noticetype = noticetype;
    }

    public String getGroupid() {
        return groupid;
    }

    /**
     * Stores the value as given, with no ordering. To match keys built by the two-id overload, it
     * must already follow the smaller_larger form.
     */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    /**
     * 需要排序都一个固定组合，确保唯一
     * @param fromuid 发送用户id
     * @param touid 接收用户id
     */
    public void setGroupid(long fromuid, long touid) {
        String groupid = "";
        // Puts the smaller id first, so either direction gives one key: fromuid 42 with touid 7
        // gives "7_42", and so does 7 with 42. Equal ids such as 5 and 5 give "5_5", and negative
        // ids sort numerically, so -3 and 2 give "-3_2".
        if (fromuid > touid) {
            groupid = touid + "_" + fromuid;
        } else {
            groupid = fromuid + "_" + touid;
        }
        // Overwrites any groupid set earlier, including one set by the String overload.
        this.groupid = groupid;
    }

    public long getFromuid() {
        return fromuid;
    }

    public void setFromuid(long fromuid) {
        this.fromuid = fromuid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public long getTouid() {
        return touid;
    }

    public void setTouid(long touid) {
        this.touid = touid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getGreetype() {
        return greetype;
    }

    public void setGreetype(int greetype) {
        this.greetype = greetype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }
}
