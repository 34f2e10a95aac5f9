/*
 * Maps one chat conversation to the x_conversation table through ORMLite annotations, keyed
 * uniquely by groupId. It carries the last-message summary, sequence counters, per-user flags and
 * a draft shown in a conversation list. Nested classes hold integer codes for chat type, send
 * status, media kinds and the 0/1 quit, shield and delete flags. Three fields lack @DatabaseField
 * and live only in memory: the offline message list, its received count and the unread count. The
 * other members are plain accessors with no validation, so any int or string is accepted.
 */
package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 会话列表
 *
 */
@DatabaseTable(tableName = "x_conversation")
public class XConversation extends IdColumn {
    /**
     * 会话类型
     */
    public static class ChatType {
        /**
         * Codes 1 to 6 for the conversation kind. They are plain ints rather than an enum, so
         * unknown values are not rejected.
         */
        public static final int Single = 1;
        public static final int Group = 2;
        public static final int System = 3;
        public static final int Secretary = 4;
        public static final int Service = 5;//客服
        public static final int ROBOT = 6;//机器人

    }

    /**
     * 消息 状态
     * 待发送    ：Pending(1);
     * 处理中   ：Delivering(2);
     * 处理完毕 ：Delivered(3);
     * 发送失败 ：Failure(4);
     */

    public static class Status {
        /**
         * Ordered 1 to 4 along a message's send lifecycle, matching the values listed on the
         * status field.
         */
        public static final int Pending = 1; //消息入库，待发送
        public static final int Delivering = 2;//正在发送
        public static final int Delivered = 3;//消息已成功到达服务器
        public static final int Failure = 4;//发送失败
    }

    public static class VideoType {
        public static final int Image = 1; //视频类型-图片
        public static final int Video = 2; //视频类型-视频文件
    }

    public static class ImageType {
        /**
         * Larger values mean smaller renditions, from 1 for the original down to 3 for the small
         * image.
         */
        public static final int Original = 1; //图片类型-原始
        public static final int Middle = 2; //图片类型-缩略
        public static final int Small = 3; //图片类型-小图
    }

    /**
     * 当前用户 是否 退出群组
     */
    public static class Quit {
        /**
         * Values for isQuit. Shield and Del below likewise use 0 for off and 1 for on, for
         * isShield and isDel.
         */
        public static final int NotQuit = 0; //未退出
        public static final int HasQuit = 1; //已退出
    }

    /**
     * 消息 是否屏蔽
     */
    public static class Shield {
        public static final int NotShield = 0; //未屏蔽
        public static final int HasShield = 1; //已屏蔽
    }

    /**
     * 消息 是否删除
     */
    public static class Del {
        public static final int NotDel = 0; //未删除
        public static final int HasDel = 1; //已删除
    }

    @DatabaseField(columnName = "groupType")
    private int groupType;//1:单聊，2:群聊

    @DatabaseField(columnName = "status")
    private int status;      //1：待发送 ；2：处理中 ；3：处理完毕 ；4：发送失败

    /**
     * unique = true makes ORMLite declare a unique column, so the database rejects a second row
     * with the same groupId. The empty-string default counts too, so two rows both left at ""
     * collide.
     */
    @DatabaseField(columnName = "groupId", unique = true)
    private String groupId = "";           //会话ID

    /**
     * String fields start at "", so a fresh object returns no null from these getters unless a
     * setter is passed null.
     */
    @DatabaseField(columnName = "groupName")
    private String groupName = "";        //会话名称

    @DatabaseField(columnName = "avatar")
    private String avatar = "";            //会话Icon头像

    @DatabaseField(columnName = "lastMessage")
    private String lastMessage = "";       //最近一条消息（type=0时可以为空）

    @DatabaseField(columnName = "senderId")
    private long senderId;         //最后一条消息发送者ID

    @DatabaseField(columnName = "senderName")
    private String senderName = "";       //最后一条消息发送者姓名

    @DatabaseField(columnName = "senderRemark")
    private String senderRemark = "";    //最后一条消息发送者备注

    @DatabaseField(columnName = "sendTime")
    private long sendTime;         //最近更新时间

    @DatabaseField(columnName = "sortOrder")
    private long sortOrder;

    /**
     * The four sequence fields are plain longs that default to 0. Nothing here keeps them in
     * order, so any relation between initSeq, readSeq, receiveSeq and maxSeq is left to the code
     * that sets them.
     */
    @DatabaseField(columnName = "initSeq")
    private long initSeq;          //初始化原始数据的起始消息sequece(如果会话是初始化直接返回sequece起始号，如果会话是增量会话返回0)

    @DatabaseField(columnName = "maxSeq")
    private long maxSeq;           //当前会话最大的sequece(初始化消息后直接置当前最大sequece)

    @DatabaseField(columnName = "readSeq")
    private long readSeq;           //当前会话已读的sequece
    @DatabaseField(columnName = "receiveSeq")
    private long receiveSeq;

    /**
     * Not annotated, so ORMLite neither stores nor loads it. It starts null and lives only in
     * memory, as does the size below.
     */
    private List<XMessage> messagesOffLine;//记录当前的离线消息数据
    private int messagesRelOffLineSize;//收到的离线消息的个数

    @DatabaseField(columnName = "isQuit")
    private int isQuit;          //当前用户是否退出会话 1:退出 0:未退出

    @DatabaseField(columnName = "isShield")
    private int isShield;       //当前用户是否屏蔽消息 1：屏蔽 0：未屏蔽

    @DatabaseField(columnName = "isDel")
    private int isDel;          //当前用户是否删除会话 0:未删除 1:已删除

    @DatabaseField(columnName = "msgType")
    private int msgType;         //群消息类型(1单聊，2群聊)

    @DatabaseField(columnName = "extra")
    private String extra = "";

    /**
     * The draft text and draftTime are persisted with the conversation, so an unsent draft
     * survives reloading the row.
     */
    @DatabaseField(columnName = "msgDraft")
    private String msgDraft = "";       //草稿

    @DatabaseField(columnName = "draftTime")
    private long draftTime;       //草稿时间

    /**
     * Stored as an int rather than a boolean; only 1 is documented as meaning mentioned.
     */
    @DatabaseField(columnName = "altYou")
    private int altYou;       //是否@你,默认为0   1 表示@你
    @DatabaseField(columnName = "groupNamePinYin")
    private String groupNamePinYin = "";       //群名称拼音
    @DatabaseField(columnName = "lastMessageid")
    private String lastMessageid = "";       //message id
    /**
     * The Java field name differs from its column, so queries must use "extra1", not
     * "noticeExtra".
     */
    @DatabaseField(columnName = "extra1")
    private String noticeExtra = "";

    /**
     * Not persisted, so it holds 0 on any new instance until setUnreadSize is called.
     */
    private long unreadSize = 0;

    /**
     * 聊天信息提示
     * false  信息提示
     * true  暂无信息提示
     */
    @DatabaseField(columnName = "tipcntFlag")
    private boolean tipcntFlag = false;


    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * The accessor names end in ID, while the field and column are spelled lastMessageid. ORMLite
     * maps by field by default, so the accessor names do not affect storage.
     */
    public String getLastMessageID() {
        return lastMessageid;
    }

    public void setLastMessageID(String lastMessageid) {
        this.lastMessageid = lastMessageid;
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

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getInitSeq() {
        return initSeq;
    }

    public void setInitSeq(long initSeq) {
        this.initSeq = initSeq;
    }

    public long getMaxSeq() {
        return maxSeq;
    }

    public void setMaxSeq(long maxSeq) {
        this.maxSeq = maxSeq;
    }

    public long getReadSeq() {
        return readSeq;
    }

    public void setReadSeq(long readSeq) {
        this.readSeq = readSeq;
    }

    public long getReceiveSeq() {
        return receiveSeq;
    }

    public void setReceiveSeq(long receiveSeq) {
        this.receiveSeq = receiveSeq;
    }

    public int getIsQuit() {
        return isQuit;
    }

    public void setIsQuit(int isQuit) {
        this.isQuit = isQuit;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 设置草稿
     *
     * @param msgDraft 草稿内容
     */
    public void setMsgDraft(String msgDraft) {
        this.msgDraft = msgDraft;
    }

    /**
     * 获取草稿
     */
    public String getMsgDraft() {
        return msgDraft;
    }

    /**
     * 设置草稿时间
     *
     * @param draftTime 草稿时间
     */
    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    /**
     * 获取草稿时间
     */
    public long getDraftTime() {
        return draftTime;
    }

    /**
     * 设置是否@你
     *
     * @param altYou 1 表示@你
     */
    public void setAltYou(int altYou) {
        this.altYou = altYou;
    }

    /**
     * 获取是否@你,默认为0   1 表示@你
     */
    public int getAltYou() {
        return altYou;
    }

    public void setGroupNamePinYin(String groupNamePinYin) {
        this.groupNamePinYin = groupNamePinYin;
    }

    public String getGroupNamePinYin() {
        return groupNamePinYin;
    }


    public String getNoticeExtra() {
        return noticeExtra;
    }

    public void setNoticeExtra(String noticeExtra) {
        this.noticeExtra = noticeExtra;
    }

    /**
     * Returns the stored reference itself, which is null until set. The setter below keeps the
     * list it is given without copying it, so caller and conversation share one list.
     */
    public List<XMessage> getMessagesOffLine() {
        return messagesOffLine;
    }

    public void setMessagesOffLine(List<XMessage> messagesOffLine) {
        this.messagesOffLine = messagesOffLine;
    }

    public int getMessagesRelOffLineSize() {
        return messagesRelOffLineSize;
    }

    public void setMessagesRelOffLineSize(int messagesRelOffLineSize) {
        this.messagesRelOffLineSize = messagesRelOffLineSize;
    }

    /**
     * 设置当前的消息未读数量
     *
     * @param unreadSize 未读数量
     */
    public void setUnreadSize(long unreadSize) {
        // Takes a long count and has no lower bound, so a negative value is kept as given.
        this.unreadSize = unreadSize;
    }

    /**
     * 获取当前的消息未读数量
     */
    public long getUnreadSize() {
        return unreadSize;
    }

    public boolean isTipcntFlag() {
        return tipcntFlag;
    }

    public void setTipcntFlag(boolean tipcntFlag) {
        this.tipcntFlag = tipcntFlag;
    }

    @Override
    public String toString() {
        // Covers the identity, last-message and most sequence fields. It leaves out receiveSeq,
        // isDel, the draft, altYou, the pinyin name, lastMessageid, noticeExtra, the unread count,
        // tipcntFlag and the offline list, so logs do not show them.
        return "XConversation{" +
                "groupType=" + groupType +
                ", status=" + status +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", senderId=" + senderId +
                ", senderName='" + senderName + '\'' +
                ", senderRemark='" + senderRemark + '\'' +
                ", sendTime=" + sendTime +
                ", sortOrder=" + sortOrder +
                ", initSeq=" + initSeq +
                ", maxSeq=" + maxSeq +
                ", readSeq=" + readSeq +
                ", isQuit=" + isQuit +
                ", isShield=" + isShield +
                ", msgType=" + msgType +
                ", extra='" + extra + '\'' +
                '}';
    }
}
