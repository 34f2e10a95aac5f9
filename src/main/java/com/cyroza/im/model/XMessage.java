/*
 * Defines the chat message record that ORMLite maps to the x_message table and fastjson turns to
 * and from JSON, with the message type inherited from BaseMsg. Besides plain bean accessors, it
 * keeps push data as a JSON string that is parsed on demand, and it builds single chat ids from
 * two uids. It also encodes and tests the @ mention JSON, and copies attachment columns from an
 * XAttach with the same msgId. createSendMessage and isReceive read the current IM uid and server
 * time from IMManager, so their results follow whatever the manager reports at the moment of the
 * call.
 */
package com.cyroza.im.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message (single, group, notice). Stored in x_message and carried across AIDL as fastjson
 * JSON, so every property has a bean getter/setter.
 */
@DatabaseTable(tableName = "x_message")
public class XMessage extends BaseMsg {

    // 消息id (uuid of the sender)
    @DatabaseField(columnName = "msgId")
    private String msgId = "";

    // 消息内容
    @DatabaseField(columnName = "msgBody")
    private String msgBody;

    // 发送人id
    @DatabaseField(columnName = "senderId")
    private long senderId;

    // 发送人名称
    @DatabaseField(columnName = "senderName")
    private String senderName;

    // 发送人备注
    @DatabaseField(columnName = "senderRemark")
    private String senderRemark;

    // 会话id; single chat "<min uid>_<max uid>"
    @DatabaseField(columnName = "groupId")
    private String groupId;

    // XConversation.ChatType
    @DatabaseField(columnName = "groupType")
    private int groupType;

    // 会话名称
    @DatabaseField(columnName = "groupName")
    private String groupName;

    // 发送时间 (server ms)
    @DatabaseField(columnName = "sendTime")
    private long sendTime;

    // 会话内顺序号, 0 until the server acks
    @DatabaseField(columnName = "msgSeqId")
    private long msgSeqId;

    // 0 done, -1 sending, -2 failed, -3 read, -4 unread
    @DatabaseField(columnName = "status")
    private int status;

    // ack byte of the frame that carried the message
    @DatabaseField(columnName = "ack")
    private int ack;

    // 未读人数 (group message)
    @DatabaseField(columnName = "unreadNum")
    private int unreadNum;

    // 消息地址
    @DatabaseField(columnName = "msgUrl")
    private String msgUrl;

    // 扩展字段
    @DatabaseField(columnName = "extra")
    private String extra = "";

    // XJsonNotice JSON of notice messages
    @DatabaseField(columnName = "jsonExtra")
    private String jsonExtra;

    // @ data: {"atType":0|1|2,"atUids":"1,2,"}
    @DatabaseField(columnName = "altUidStr")
    private String altUidStr;

    // XPushData JSON
    @DatabaseField(columnName = "pushDataStr")
    private String pushDataStr;

    // comma separated receiver uids
    @DatabaseField(columnName = "receiveUids")
    private String receiveUids;

    // 1 = hidden message
    @DatabaseField(columnName = "whetherHide")
    private int whetherHide;

    // 1 = not counted as unread
    @DatabaseField(columnName = "whetherNonCount")
    private int whetherNonCount;

    // 1 = no push
    @DatabaseField(columnName = "isPushBlock")
    private int isPushBlock;

    // deleted locally
    @DatabaseField(columnName = "isDelete")
    private boolean isDelete;

    // read report already sent
    @DatabaseField(columnName = "isReadSend")
    private boolean isReadSend;

    /**
     * Attachment columns start here. The string ones default to "" rather than null, so a fresh
     * message reads empty attachment text, while msgBody, senderName and the other non-attachment
     * strings start as null. setAttach copies every one of these columns, plus originalPath and
     * originalvideo, from a matching XAttach.
     */
    @DatabaseField(columnName = "attachId")
    private String attachId = "";

    @DatabaseField(columnName = "attachType")
    private int attachType;

    @DatabaseField(columnName = "attachName")
    private String attachName = "";

    @DatabaseField(columnName = "attachUrl")
    private String attachUrl = "";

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

    /**
     * Coordinates are stored as doubles and stay 0.0 until a setter or setAttach fills them.
     */
    @DatabaseField(columnName = "attachLatitude")
    private double attachLatitude;

    @DatabaseField(columnName = "attachLongitude")
    private double attachLongitude;

    @DatabaseField(columnName = "attachContent")
    private String attachContent = "";

    @DatabaseField(columnName = "attachExtra")
    private String attachExtra = "";

    // ProgressState ordinal
    @DatabaseField(columnName = "attachStatus")
    private int attachStatus;

    // transfer progress
    @DatabaseField(columnName = "attachUpload")
    private int attachUpload;

    /**
     * These two booleans default to false. Their getters use the get prefix (getAttachIsRead,
     * getAttachOrigiImg), so fastjson names the properties attachIsRead and attachOrigiImg.
     */
    @DatabaseField(columnName = "attachIsRead")
    private boolean attachIsRead;

    @DatabaseField(columnName = "attachOrigiImg")
    private boolean attachOrigiImg;

    // local file
    @DatabaseField(columnName = "originalPath")
    private String originalPath = "";

    // local video file
    @DatabaseField(columnName = "originalvideo")
    private String originalvideo = "";

    /**
     * ORMLite uses this no-argument constructor when it loads rows, and fastjson uses it when it
     * parses JSON. Both fill the fields afterwards.
     */
    public XMessage() {
    }

    /**
     * Overrides BaseMsg, so the id lives in this table's msgId column. The field starts as ""
     * rather than null.
     */
    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderRemark() {
        return senderRemark;
    }

    public void setSenderRemark(String senderRemark) {
        this.senderRemark = senderRemark;
    }

    /**
     * Holds the conversation id. For single chats, the two-uid overload further down builds it.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores an XConversation.ChatType value as a plain int, with no range check.
     */
    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public int getStatus() {
        return status;
    }

    /**
     * Takes any int; nothing here checks it against the codes listed on the field.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getAck() {
        return ack;
    }

    /**
     * Keeps the ack byte of the carrying frame, widened to int.
     */
    public void setAck(int ack) {
        this.ack = ack;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Accepts null, even though the field starts as "".
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    /**
     * Stored as raw text; this class never parses it.
     */
    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public String getAltUidStr() {
        return altUidStr;
    }

    /**
     * Expected in the format written by toAltUidsJson and read by isAltYou, but it is stored
     * without validation.
     */
    public void setAltUidStr(String altUidStr) {
        this.altUidStr = altUidStr;
    }

    public String getPushDataStr() {
        return pushDataStr;
    }

    /**
     * Writing the raw string here bypasses setPushData. getPushData parses whatever ends up
     * stored.
     */
    public void setPushDataStr(String pushDataStr) {
        this.pushDataStr = pushDataStr;
    }

    public String getReceiveUids() {
        return receiveUids;
    }

    /**
     * Comma-separated uid list kept as text; nothing here splits it.
     */
    public void setReceiveUids(String receiveUids) {
        this.receiveUids = receiveUids;
    }

    public int getWhetherHide() {
        return whetherHide;
    }

    /**
     * The flag ints are stored as given. The field notes give 1 as the set value; other values
     * pass through unchanged.
     */
    public void setWhetherHide(int whetherHide) {
        this.whetherHide = whetherHide;
    }

    public int getWhetherNonCount() {
        return whetherNonCount;
    }

    public void setWhetherNonCount(int whetherNonCount) {
        this.whetherNonCount = whetherNonCount;
    }

    public int getIsPushBlock() {
        return isPushBlock;
    }

    public void setIsPushBlock(int isPushBlock) {
        this.isPushBlock = isPushBlock;
    }

    /**
     * Because the accessors are named isDelete/setDelete, fastjson exposes this as property
     * "delete", not "isDelete".
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Like isDelete, the bean property name here is "readSend".
     */
    public boolean isReadSend() {
        return isReadSend;
    }

    public void setReadSend(boolean isReadSend) {
        this.isReadSend = isReadSend;
    }

    /**
     * The attachment accessors override BaseMsg, so code holding a BaseMsg reads and writes these
     * columns directly.
     */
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
    public String getAttachContent() {
        return attachContent;
    }

    @Override
    public void setAttachContent(String attachContent) {
        this.attachContent = attachContent;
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
    public int getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(int attachStatus) {
        this.attachStatus = attachStatus;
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

    /**
     * Local file path of the attachment; the empty string means none has been set.
     */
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
     * Parsed from pushDataStr on each call; null when there is none.
     */
    public XPushData getPushData() {
        // Null and "" both mean no push data. Otherwise the string is parsed again on each call,
        // so edits to the returned object are not kept unless passed back through setPushData.
        if (TextUtils.isEmpty(pushDataStr)) {
            return null;
        }
        // fastjson throws if the stored text is not valid JSON for XPushData; the exception is not
        // caught here.
        return JSON.parseObject(pushDataStr, XPushData.class);
    }

    public void setPushData(XPushData pushData) {
        // Passing null clears the column, and getPushData then returns null.
        this.pushDataStr = pushData == null ? null : JSON.toJSONString(pushData);
    }

    /**
     * Single chat id of two users: the smaller uid first, e.g. 9 and 5 give "5_9".
     */
    public void setGroupId(long fromUid, long toUid) {
        // Both sides of a chat compute the same id whatever the direction: 5→9 and 9→5 both give
        // "5_9". Equal uids give "7_7".
        this.groupId = fromUid > toUid ? toUid + "_" + fromUid : fromUid + "_" + toUid;
    }

    public boolean isSelf(long uid) {
        // Compares only senderId with the given uid.
        return senderId == uid;
    }

    @Override
    public boolean isReceive() {
        // Checks against the IM uid at call time, so the same message can flip between received
        // and sent if the logged-in uid changes.
        return !isSelf(IMManager.getManager().getIMUid());
    }

    /**
     * Copies the attachment fields of old when it is the same message (same non-empty msgId).
     */
    public void setAttach(XAttach old) {
        // Does nothing when old is null, when its msgId is empty, or when its msgId differs from
        // this message's. In those cases all current attachment values stay as they are.
        if (old != null && !TextUtils.isEmpty(old.getMsgId()) && TextUtils.equals(old.getMsgId(), getMsgId())) {
            // Copies all 17 attachment columns and both local paths. The order of the calls does
            // not matter, because each setter only stores its value.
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
     * A new outgoing message: fresh msgId, the IM uid as sender, the server time as sendTime.
     * Group, body and attachment are set by the caller.
     */
    public static XMessage createSendMessage(int msgType) {
        // Only msgType, msgId, senderId and sendTime are set. msgSeqId and status keep their 0
        // defaults, and every other field keeps its initial value.
        XMessage sendMessage = new XMessage();
        sendMessage.setMsgType(msgType);
        // Each outgoing message gets its own id from Utils.uuid. setAttach and the table's msgId
        // column match on that id.
        sendMessage.setMsgId(Utils.uuid());
        sendMessage.setSenderId(IMManager.getManager().getIMUid());
        // Uses the server clock reported by IMManager rather than the device clock, so sendTime is
        // comparable with server-stamped messages.
        sendMessage.setSendTime(IMManager.getManager().getIMServerCurTime());
        return sendMessage;
    }

    /**
     * The @ data read back by PacketFactory: atType 0 none, 1 some users, 2 everybody; atUids
     * "12,34," (comma after each uid).
     */
    public static String toAltUidsJson(int atType, String atUids) {
        // For example, toAltUidsJson(1, "12,34,") yields a JSON object with atType 1 and atUids
        // "12,34,". A null atUids is stored as "", so readers always find a string.
        JSONObject json = new JSONObject();
        json.put("atType", atType);
        json.put("atUids", atUids == null ? "" : atUids);
        return json.toJSONString();
    }

    /**
     * True when altUidStr mentions everybody (atType 2) or lists uid.
     */
    public static boolean isAltYou(String altUidStr, long uid) {
        // Null or empty input means nobody is mentioned.
        if (TextUtils.isEmpty(altUidStr)) {
            return false;
        }
        try {
            // Malformed text throws inside the try block and ends in the false return below.
            JSONObject json = JSON.parseObject(altUidStr);
            int atType = json.getIntValue("atType");
            // atType 2 matches any uid without looking at atUids.
            if (atType == 2) {
                return true;
            }
            // atType 0, or any value other than 1 and 2, falls through to false.
            if (atType == 1) {
                String atUids = json.getString("atUids");
                if (!TextUtils.isEmpty(atUids)) {
                    // String.split drops the trailing empty piece left by the final comma, and
                    // trim tolerates spaces. For "12, 34," and uid 34, the pieces are "12" and "
                    // 34", and " 34" trims to "34", which matches.
                    for (String atUid : atUids.split(",")) {
                        if (atUid.trim().equals(String.valueOf(uid))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are printed and swallowed, so the caller just sees false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        // Log summary of the main fields; receiver, push and @ data and most attachment columns
        // are left out.
        return "XMessage{" +
                "msgId='" + msgId + '\'' +
                ", msgType=" + msgType +
                ", groupId='" + groupId + '\'' +
                ", groupType=" + groupType +
                ", senderId=" + senderId +
                ", senderName='" + senderName + '\'' +
                ", msgBody='" + msgBody + '\'' +
                ", sendTime=" + sendTime +
                ", msgSeqId=" + msgSeqId +
                ", status=" + status +
                ", unreadNum=" + unreadNum +
                ", whetherHide=" + whetherHide +
                ", whetherNonCount=" + whetherNonCount +
                ", isDelete=" + isDelete +
                ", attachType=" + attachType +
                ", attachId='" + attachId + '\'' +
                ", attachName='" + attachName + '\'' +
                ", attachUrl='" + attachUrl + '\'' +
                ", attachStatus=" + attachStatus +
                ", attachUpload=" + attachUpload +
                ", extra='" + extra + '\'' +
                '}';
    }
}
