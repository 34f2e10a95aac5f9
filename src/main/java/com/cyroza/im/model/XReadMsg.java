/*
 * Maps a read-receipt record to the x_read_msg table through ORMLite. It stores a conversation id,
 * a message id and uid, the reader's name, a type code and an unread count. The accessors only
 * store and return values.
 */
package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "x_read_msg")
public class XReadMsg extends IdColumn {

    /**
     * The string fields have no default, so they are null until set, unlike the strings in
     * XConversation and XNotice.
     */
    @DatabaseField(columnName = "groupId")
    private String groupId;           //会话ID
    @DatabaseField(columnName = "messageid")
    private String messageid;           //最新消息id

    @DatabaseField(columnName = "muid")
    private long muid;           //最新消息uid

    /**
     * The only field with an explicit default; its codes are not defined here.
     */
    @DatabaseField(columnName = "mtype")
    private int mtype = 0;        //已读，未读，低版本。。。。

    @DatabaseField(columnName = "mname")
    private String mname;          //读取消息的用户名

    @DatabaseField(columnName = "extra")
    private String extra;


    /**
     * A plain int with no lower bound; nothing here derives it from the other fields.
     */
    @DatabaseField(columnName = "unreadnum")
    private int unreadnum;     //未读人数

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public long getMuid() {
        return muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getUnreadnum() {
        return unreadnum;
    }

    public void setUnreadnum(int unreadnum) {
        this.unreadnum = unreadnum;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }
}
