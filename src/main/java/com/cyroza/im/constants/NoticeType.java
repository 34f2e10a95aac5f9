/*
 * Integer notice subtype codes grouped by range: 100s for friend events, 200s for group events,
 * 1000 for extended notices and 2000s for channel events.
 */
package com.cyroza.im.constants;

public class NoticeType {

    public static final int ExtendNoticeMsg = 1000;//扩展通知消息
    public static final int AddFriendMsg = 100;//加好友请求
    public static final int DelFriendMsg = 101;
    public static final int ISAGREEFRIEND = 102;//好友通过
    public static final int ApplyJoinGroupMsg = 200;//申请加群
    public static final int NoticeManagerMsg = 201;//群主同意接受和拒绝信息
    public static final int INVITEJOINGROUP = 202;//邀请加群
    public static final int NOTICEAPPLICANT = 203;
    public static final int QuitGroupMsg = 204;//有人退群
    public static final int EditGroupMsg = 205;//组织信息变更
    public static final int DisbandGroupMsg = 206;//解散组织
    public static final int changeGroupManager = 207;//群主变更通知
    public static final int UserModifyMsg = 208;//用户信息变更
    /**
     * Both this and CHANNEL_ISSUE_DELETE_MSG are labelled as revoke, one in the group range and
     * one in the channel range.
     */
    public static final int IssueRevokeMsg = 209;//撤消消息
    public static final int SCANQRJOINGROUP = 210; // 二维码扫描加群和邀请
    public static final int CHANNEL_COMMON_MSG_NOTIFY = 2001;//channel单聊消息

    public static final int CHANNEL_ISSUE_CHAN_READ_SEQ = 2002;//未读数变更
    public static final int CHANNEL_ISSUE_DELETE_MSG = 2003;//撤消消息
    public static final int CHANNEL_ISSUE_EDIT_MSG = 2004;//修改消息
    public static final int CHANNEL_READ_REPORT_MSG_SYNC = 2005;//已读回执同步
    /**
     * Same name as ReceiveType.CHANNEL_ISSUE_PRAISE_MSG but a different value, 2006 against 48, so
     * the two cannot be used interchangeably.
     */
    public static final int CHANNEL_ISSUE_PRAISE_MSG = 2006;//点赞消息

}
