/*
 * Maps a per-conversation read sequence to the x_read_seq table through ORMLite, storing the chat
 * type, conversation id, read sequence and a type code.
 */
package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "x_read_seq")
public class XReadSeq extends IdColumn {

    @DatabaseField(columnName = "groupType")
    private int groupType;
    /**
     * Not declared unique, unlike groupId in XConversation, so several rows may share one
     * conversation id.
     */
    @DatabaseField(columnName = "groupId")
    private String groupId;           //会话ID
    @DatabaseField(columnName = "readSeq")
    private long readSeq;
    /**
     * Defaults to 0; its other values are not defined here.
     */
    @DatabaseField(columnName = "type")
    private int type = 0;

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getReadSeq() {
        return readSeq;
    }

    public void setReadSeq(long readSeq) {
        this.readSeq = readSeq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
