package com.cyroza.im.model;

import java.util.List;

/**
 * Content of a notice message (friend/group notices, revoke, ...), stored as JSON in
 * XMessage.jsonExtra. Which fields are filled depends on the notice type.
 */
public class XJsonNotice {

    private long fromUid;
    private String fromName;
    private long toUid;
    private String toName;
    private String content;
    private String extra;
    private int agreetype;
    private List<Long> invitedUids;
    private List<String> invitedNames;
    private long invitedNum;
    private long groupMemberSize;
    private List<Long> kickedUids;
    private List<String> kickedNames;
    private long kickedNum;
    private int quitType;
    private int type;
    private String msgId;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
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

    public int getAgreetype() {
        return agreetype;
    }

    public void setAgreetype(int agreetype) {
        this.agreetype = agreetype;
    }

    public List<Long> getInvitedUids() {
        return invitedUids;
    }

    public void setInvitedUids(List<Long> invitedUids) {
        this.invitedUids = invitedUids;
    }

    public List<String> getInvitedNames() {
        return invitedNames;
    }

    public void setInvitedNames(List<String> invitedNames) {
        this.invitedNames = invitedNames;
    }

    public long getInvitedNum() {
        return invitedNum;
    }

    public void setInvitedNum(long invitedNum) {
        this.invitedNum = invitedNum;
    }

    public long getGroupMemberSize() {
        return groupMemberSize;
    }

    public void setGroupMemberSize(long groupMemberSize) {
        this.groupMemberSize = groupMemberSize;
    }

    public List<Long> getKickedUids() {
        return kickedUids;
    }

    public void setKickedUids(List<Long> kickedUids) {
        this.kickedUids = kickedUids;
    }

    public List<String> getKickedNames() {
        return kickedNames;
    }

    public void setKickedNames(List<String> kickedNames) {
        this.kickedNames = kickedNames;
    }

    public long getKickedNum() {
        return kickedNum;
    }

    public void setKickedNum(long kickedNum) {
        this.kickedNum = kickedNum;
    }

    public int getQuitType() {
        return quitType;
    }

    public void setQuitType(int quitType) {
        this.quitType = quitType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
