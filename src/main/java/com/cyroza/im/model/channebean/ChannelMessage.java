/*
 * Represents one channel message as a row of the ORMLite table channel_message, extending BaseMsg.
 * Scalar columns are plain fields. The receiveUids, atUids and praiseUids lists and the pushData
 * object are stored as fastjson JSON text, and are converted again on every get and set.
 * createSendMessage builds an outgoing message, filling its id, sender and time from IMManager.
 * setAttach copies attachment columns from an XAttach only when that attachment's msgId matches
 * this message's. BaseMsg's group id is backed by the channelId column, and localMsgOptType lives
 * only in memory because it has no DatabaseField annotation.
 */
package com.cyroza.im.model.channebean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XAttach;
import com.cyroza.im.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each annotated field maps to the column named in its annotation. Most of these match the field
 * name, but pushData is stored in column pushDataStr, so renaming a Java field leaves the schema
 * alone while changing a columnName does not.
 */
@DatabaseTable(tableName = "channel_message")
public class ChannelMessage extends BaseMsg {

    // 频道id.
    @DatabaseField(columnName = "channelId")
    private String channelId;

    // 频道类型.
    @DatabaseField(columnName = "channelType")
    private int channelType;

    // 频道名称.
    @DatabaseField(columnName = "channelName")
    private String channelName;

    // 消息体.
    @DatabaseField(columnName = "msgBody")
    private String msgBody;

    // 发送人id.
    @DatabaseField(columnName = "fromUid")
    private long fromUid;

    // 发送人名称.
    @DatabaseField(columnName = "fromName")
    private String fromName;

    // 发送时间.
    @DatabaseField(columnName = "sendTime")
    private long sendTime;

    // 消息顺序id.
    @DatabaseField(columnName = "msgSeqId")
    private long msgSeqId;

    // 特殊消息类型
    @DatabaseField(columnName = "specialMsgType")
    private int specialMsgType;

    // 消息地址.
    @DatabaseField(columnName = "msgUrl")
    private String msgUrl;

    // 对应频道未读消息数量, 每一条消息带有未读消息数量.
    @DatabaseField(columnName = "unReaderNum")
    private int unReaderNum;

    // 屏蔽频道 Push 消息.
    @DatabaseField(columnName = "isPushBlock")
    private int isPushBlock;

    @DatabaseField(columnName = "whetherNonCount")
    private boolean whetherNonCount;

    // 是否隐藏的消息.
    @DatabaseField(columnName = "whetherHide")
    private boolean whetherHide;

    @DatabaseField(columnName = "isTimelyMsg")
    private int isTimelyMsg;

    // 是否删除.
    @DatabaseField(columnName = "isDelete")
    private boolean isDelete;

    // 接收用户列表数据.
    @DatabaseField(columnName = "receiveUids")
    private String receiveUids;

    // 频道跟踪组id.
    @DatabaseField(columnName = "trackGroupId")
    private String trackGroupId;

    // 频道跟踪组消息数量.
    @DatabaseField(columnName = "trackMsgCount")
    private long trackMsgCount;

    // 扩展字段.
    @DatabaseField(columnName = "extra")
    private String extra = "";

    // at 类型.
    @DatabaseField(columnName = "atType")
    private int atType;

    // at 扩展信息.
    @DatabaseField(columnName = "altExtra")
    private String altExtra;

    // at 的用户列表数据. Uids
    @DatabaseField(columnName = "atUids")
    private String atUids = "";

    // 是否被@.
    @DatabaseField(columnName = "isAlt")
    private boolean isAlt;

    // push 数据.
    @DatabaseField(columnName = "pushDataStr")
    private String pushData;

    // 消息状态.
    @DatabaseField(columnName = "status")
    private int status;

    // 已读回执是否已发送.
    @DatabaseField(columnName = "isReadSend")
    private boolean isReadSend = false;

    // 点赞数量
    @DatabaseField(columnName = "praiseCount")
    private int praiseCount;

    // 点赞用户列表.
    @DatabaseField(columnName = "praiseUids")
    private String praiseUids;

    // 本地消息操作类型.
    private int localMsgOptType;

    /**
     * Starts as an empty string rather than null. setAttach ignores any XAttach whose msgId is
     * empty, so a message needs a real id, such as the UUID createSendMessage assigns, before
     * attachment data can be copied onto it.
     */
    @DatabaseField(columnName = "msgId")
    private String msgId = "";

    /**
     * This column and the attach*, originalPath and originalvideo columns below are the ones
     * setAttach fills from an XAttach. Text columns start empty rather than null, and flags start
     * false, so a message without an attachment still holds non-null strings here.
     */
    @DatabaseField(columnName = "attachId")
    private String attachId = "";

    @DatabaseField(columnName = "attachName")
    private String attachName = "";

    @DatabaseField(columnName = "attachUrl")
    private String attachUrl = "";

    @DatabaseField(columnName = "attachIsRead")
    private boolean attachIsRead = false;

    @DatabaseField(columnName = "attachContent")
    private String attachContent = "";

    @DatabaseField(columnName = "attachOrigiImg")
    private boolean attachOrigiImg = false;

    @DatabaseField(columnName = "attachUpload")
    private int attachUpload = 0;

    @DatabaseField(columnName = "attachExtra")
    private String attachExtra = "";

    @DatabaseField(columnName = "attachType")
    private int attachType;

    @DatabaseField(columnName = "attachSize")
    private int attachSize;

    @DatabaseField(columnName = "attachPlayTime")
    private int attachPlayTime;

    @DatabaseField(columnName = "attachWidth")
    private int attachWidth;

    @DatabaseField(columnName = "attachHeight")
    private int attachHeight;

    @DatabaseField(columnName = "attachUploadTime")
    private long attachUploadTime;

    @DatabaseField(columnName = "attachStatus")
    private int attachStatus;

    /**
     * Latitude and longitude are doubles that default to 0.0. A message without a location
     * attachment therefore reads as 0.0 for both, not as missing.
     */
    @DatabaseField(columnName = "attachLatitude")
    private double attachLatitude;

    @DatabaseField(columnName = "attachLongitude")
    private double attachLongitude;

    @DatabaseField(columnName = "originalPath")
    private String originalPath = "";

    @DatabaseField(columnName = "originalvideo")
    private String originalvideo = "";

    /**
     * The msgId and attachment accessors override BaseMsg, so code working on a BaseMsg reads and
     * writes these same columns.
     */
    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String getAttachId() {
        return attachId;
    }

    @Override
    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    @Override
    public int getAttachType() {
        return attachType;
    }

    @Override
    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    @Override
    public String getAttachName() {
        return attachName;
    }

    @Override
    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    @Override
    public String getAttachUrl() {
        return attachUrl;
    }

    @Override
    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    @Override
    public int getAttachSize() {
        return attachSize;
    }

    @Override
    public void setAttachSize(int attachSize) {
        this.attachSize = attachSize;
    }

    @Override
    public int getAttachPlayTime() {
        return attachPlayTime;
    }

    @Override
    public void setAttachPlayTime(int attachPlayTime) {
        this.attachPlayTime = attachPlayTime;
    }

    @Override
    public int getAttachWidth() {
        return attachWidth;
    }

    @Override
    public void setAttachWidth(int attachWidth) {
        this.attachWidth = attachWidth;
    }

    @Override
    public int getAttachHeight() {
        return attachHeight;
    }

    @Override
    public void setAttachHeight(int attachHeight) {
        this.attachHeight = attachHeight;
    }

    @Override
    public long getAttachUploadTime() {
        return attachUploadTime;
    }

    @Override
    public void setAttachUploadTime(long attachUploadTime) {
        this.attachUploadTime = attachUploadTime;
    }

    @Override
    public int getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(int attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public double getAttachLatitude() {
        return attachLatitude;
    }

    @Override
    public void setAttachLatitude(double attachLatitude) {
        this.attachLatitude = attachLatitude;
    }

    @Override
    public double getAttachLongitude() {
        return attachLongitude;
    }

    @Override
    public void setAttachLongitude(double attachLongitude) {
        this.attachLongitude = attachLongitude;
    }

    @Override
    public String getAttachExtra() {
        return attachExtra;
    }

    @Override
    public void setAttachExtra(String attachExtra) {
        this.attachExtra = attachExtra;
    }

    @Override
    public String getAttachContent() {
        return attachContent;
    }

    @Override
    public void setAttachContent(String attachContent) {
        this.attachContent = attachContent;
    }

    @Override
    public boolean getAttachIsRead() {
        return attachIsRead;
    }

    @Override
    public void setAttachIsRead(boolean attachIsRead) {
        this.attachIsRead = attachIsRead;
    }

    @Override
    public boolean getAttachOrigiImg() {
        return attachOrigiImg;
    }

    @Override
    public void setAttachOrigiImg(boolean attachOrigiImg) {
        this.attachOrigiImg = attachOrigiImg;
    }

    @Override
    public int getAttachUpload() {
        return attachUpload;
    }

    @Override
    public void setAttachUpload(int attachUpload) {
        this.attachUpload = attachUpload;
    }

    @Override
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    @Override
    public String getOriginalvideo() {
        return originalvideo;
    }

    @Override
    public void setOriginalvideo(String originalvideo) {
        this.originalvideo = originalvideo;
    }

    /**
     * BaseMsg's group id is this message's channelId. setGroupId and setChannelId write the same
     * field and overwrite each other.
     */
    @Override
    public String getGroupId() {
        return channelId;
    }

    @Override
    public void setGroupId(String groupId) {
        this.channelId = groupId;
    }

    public int getIsTimelyMsg() {
        return isTimelyMsg;
    }

    public void setIsTimelyMsg(int isTimelyMsg) {
        this.isTimelyMsg = isTimelyMsg;
    }

    /**
     * localMsgOptType has no DatabaseField annotation, so it is not saved. A message loaded back
     * from the table always has it at 0 until it is set again.
     */
    public int getLocalMsgOptType() {
        return localMsgOptType;
    }

    public void setLocalMsgOptType(int localMsgOptType) {
        this.localMsgOptType = localMsgOptType;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Parses the stored JSON text on every call. Null or empty text gives a new empty list, and
     * "[3,5]" gives the list 3L, 5L. The list is a new object, so changing it does not change this
     * message unless it is passed back to setPraiseUids.
     */
    public List<Long> getPraiseUids() {
        if (TextUtils.isEmpty(praiseUids)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(praiseUids, Long.class);
    }

    /**
     * Unlike setReceiveUids and setAtUids, a null argument is not skipped here but is passed
     * straight to the serializer. An empty list is stored as "[]", which getPraiseUids reads back
     * as an empty list.
     */
    public void setPraiseUids(List<Long> praiseUids) {
        this.praiseUids = JSON.toJSONString(praiseUids);
    }

    public boolean isReadSend() {
        return isReadSend;
    }

    public void setReadSend(boolean readSend) {
        isReadSend = readSend;
    }

    /**
     * Sets only four things: msgType, a fresh msgId from Utils.uuid, the current IM user's uid as
     * fromUid, and the IM server's current time as sendTime. The caller must still set the
     * channel, the body and the other fields. Because fromUid is the current user, isReceive
     * returns false for the result.
     */
    public static ChannelMessage createSendMessage(int msgType) {
        ChannelMessage sendMessage = new ChannelMessage();
        sendMessage.setMsgType(msgType);
        sendMessage.setMsgId(Utils.uuid());
        sendMessage.setFromUid(IMManager.getManager().getIMUid());
        sendMessage.setSendTime(IMManager.getManager().getIMServerCurTime());
        return sendMessage;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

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

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getMsgSeqId() {
        return msgSeqId;
    }

    public void setMsgSeqId(long msgSeqId) {
        this.msgSeqId = msgSeqId;
    }

    public int getSpecialMsgType() {
        return specialMsgType;
    }

    public void setSpecialMsgType(int specialMsgType) {
        this.specialMsgType = specialMsgType;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public int getUnReaderNum() {
        return unReaderNum;
    }

    public void setUnReaderNum(int unReaderNum) {
        this.unReaderNum = unReaderNum;
    }

    public int getIsPushBlock() {
        return isPushBlock;
    }

    public void setIsPushBlock(int isPushBlock) {
        this.isPushBlock = isPushBlock;
    }

    public boolean isWhetherNonCount() {
        return whetherNonCount;
    }

    public void setWhetherNonCount(boolean whetherNonCount) {
        this.whetherNonCount = whetherNonCount;
    }

    public boolean isWhetherHide() {
        return whetherHide;
    }

    public void setWhetherHide(boolean whetherHide) {
        this.whetherHide = whetherHide;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Returns null when no text is stored, unlike getPraiseUids, which returns an empty list, so
     * callers must check for null. Stored text "[]" is not empty, so it gives an empty list rather
     * than null.
     */
    public List<Long> getReceiveUids() {
        if (!TextUtils.isEmpty(receiveUids)) {
            return JSON.parseArray(receiveUids, Long.class);
        }
        return null;
    }

    /**
     * A null argument leaves the earlier value in place, so null cannot clear the list. Passing an
     * empty list stores "[]" instead.
     */
    public void setReceiveUids(List<Long> receiveUids) {
        if (receiveUids != null) {
            this.receiveUids = JSON.toJSONString(receiveUids);
        }
    }

    public String getTrackGroupId() {
        return trackGroupId;
    }

    public void setTrackGroupId(String trackGroupId) {
        this.trackGroupId = trackGroupId;
    }

    public long getTrackMsgCount() {
        return trackMsgCount;
    }

    public void setTrackMsgCount(long trackMsgCount) {
        this.trackMsgCount = trackMsgCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getAtType() {
        return atType;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    public String getAltExtra() {
        return altExtra;
    }

    public void setAltExtra(String altExtra) {
        this.altExtra = altExtra;
    }

    /**
     * atUids starts as an empty string, so a fresh message returns null here, not an empty list,
     * until setAtUids is called with a non-null list.
     */
    public List<Long> getAtUids() {
        if (!TextUtils.isEmpty(atUids)) {
            return JSON.parseArray(atUids, Long.class);
        }
        return null;
    }

    /**
     * Like setReceiveUids, a null argument is ignored and the earlier JSON text is kept.
     */
    public void setAtUids(List<Long> atUids) {
        if (atUids != null) {
            this.atUids = JSON.toJSONString(atUids);
        }
    }

    public boolean isAlt() {
        return isAlt;
    }

    public void setAlt(boolean alt) {
        isAlt = alt;
    }

    /**
     * Builds a new ChannelPushData from the JSON text on each call, or returns null when none is
     * stored. Edits to the returned object are lost unless they are passed back through
     * setPushData.
     */
    public ChannelPushData getPushData() {
        if (!TextUtils.isEmpty(pushData)) {
            return JSON.parseObject(pushData, ChannelPushData.class);
        }
        return null;
    }

    /**
     * The serialized text is stored in the column pushDataStr, not in a column named pushData.
     */
    public void setPushData(ChannelPushData pushData) {
        this.pushData = JSON.toJSONString(pushData);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only when fromUid equals the given uid, for example fromUid 42 and uid 42.
     */
    public boolean isSelf(long uid) {
        return fromUid == uid;
    }

    /**
     * Asks IMManager for the current user's uid on each call. A message counts as received
     * whenever its sender is anyone other than the current user, including a fromUid left at 0.
     */
    @Override
    public boolean isReceive() {
        return !isSelf(IMManager.getManager().getIMUid());
    }

    /**
     * Copies nothing when old is null, when old's msgId is empty, or when old's msgId differs from
     * this message's msgId, and it gives no sign that it skipped. When the ids match, it copies 19
     * attachment values (every attach* column plus originalPath and originalvideo) but never
     * msgId, so the message keeps its identity.
     */
    public void setAttach(XAttach old) {
        if (old != null && !TextUtils.isEmpty(old.getMsgId()) && TextUtils.equals(old.getMsgId(), getMsgId())) {
            setAttachId(old.getAttachId());
            setAttachType(old.getAttachType());
            setAttachName(old.getAttachName());
            setAttachUrl(old.getAttachUrl());
            setAttachSize(old.getAttachSize());
            setAttachPlayTime(old.getAttachPlayTime());
            setAttachWidth(old.getAttachWidth());
            setAttachHeight(old.getAttachHeight());
            setAttachUploadTime(old.getAttachUploadTime());
            setAttachLongitude(old.getAttachLongitude());
            setAttachLatitude(old.getAttachLatitude());
            setAttachContent(old.getAttachContent());
            setAttachIsRead(old.getAttachIsRead());
            setAttachOrigiImg(old.getAttachOrigiImg());
            setAttachUpload(old.getAttachUpload());
            setOriginalPath(old.getOriginalPath());
            setOriginalvideo(old.getOriginalvideo());
            setAttachExtra(old.getAttachExtra());
            setAttachStatus(old.getAttachStatus());
        }
    }

    /**
     * Includes msgType, which is inherited from BaseMsg. It leaves out msgId and every attachment
     * column, so log lines built from this string cannot show which attachment a message carries.
     */
    @Override
    public String toString() {
        return "ChannelMessage{" +
                "channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", channelName='" + channelName + '\'' +
                ", msgType=" + msgType +
                ", msgBody='" + msgBody + '\'' +
                ", fromUid=" + fromUid +
                ", fromName='" + fromName + '\'' +
                ", sendTime=" + sendTime +
                ", msgSeqId=" + msgSeqId +
                ", specialMsgType=" + specialMsgType +
                ", msgUrl='" + msgUrl + '\'' +
                ", unReaderNum=" + unReaderNum +
                ", isPushBlock=" + isPushBlock +
                ", whetherNonCount=" + whetherNonCount +
                ", whetherHide=" + whetherHide +
                ", isTimelyMsg=" + isTimelyMsg +
                ", isDelete=" + isDelete +
                ", receiveUids='" + receiveUids + '\'' +
                ", trackGroupId='" + trackGroupId + '\'' +
                ", trackMsgCount=" + trackMsgCount +
                ", extra='" + extra + '\'' +
                ", atType=" + atType +
                ", altExtra='" + altExtra + '\'' +
                ", atUids='" + atUids + '\'' +
                ", isAlt=" + isAlt +
                ", pushData='" + pushData + '\'' +
                ", status=" + status +
                ", isReadSend=" + isReadSend +
                ", praiseCount=" + praiseCount +
                ", praiseUids='" + praiseUids + '\'' +
                ", localMsgOptType=" + localMsgOptType +
                '}';
    }
}
