/*
 * Turns decoded protobuf packets from the IM server into Data envelopes, each holding a numeric
 * type, usually the trace id, and a payload. Group chat packets go through initMessage, which
 * copies one ImMsg into an XMessage, sets a first read status and may start a voice download
 * through downAttach; getMessage and getGroupConversationList then adjust that status by sender
 * and read sequence. Friend and group notices go through paraseNoticeMessage, which stores their
 * details as a JSON string in the message's jsonExtra. Channel messages are copied by
 * initChannelMessage, while the channel notify methods parse protocol.body themselves. The current
 * uid, file server URL and Context come from IMServiceCache in getMessage and getChannelMessage,
 * and from parameters elsewhere.
 */
package com.cyroza.im.protobuf;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.constants.MsgReadState;
import com.cyroza.im.data.Data;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XJsonNotice;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XPushData;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.model.channebean.ChannelPushData;
import com.cyroza.im.utils.HttpUtil;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.SenderUtil;
import com.cyroza.im.utilsim.ImFilePathUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:数据解包工厂类
 */
public class UnpackFactory {
    /**
     * 消息包解析, 封装成data
     *
     * @param protocol
     * @return
     */
    public static Data getMessage(Protocol protocol, ProtoIM.ImMsg imMsg) {
        // Requires a non-null protocol because its ack field is read directly. The Data type
        // records the packet kind: 2 for an ack of a message this client sent, 1 for a non-ack
        // message of msgType 99, and 0 for any other incoming message. The initial 1 is the value
        // the msgType 99 branch keeps.
        Data data = new Data();
        int dataType = 1;
        if (protocol.ack == 1) {
            dataType = 2;
            // Only the ack branch copies the trace id, so envelopes of type 0 and 1 built here
            // carry none.
            data.setTraceid(protocol.getTraceId());
            XMessage xMessage = new XMessage();
            // The attachment root is the cached file server URL plus /v1/img/, the same root
            // getChannelMessage builds; initMessage uses it only when it downloads a voice
            // attachment.
            initMessage(xMessage, protocol, IMServiceCache.getIMLoadFileUrl() + "/v1/img/", IMServiceCache.getContext(), IMServiceCache.getIMUid(), imMsg);
            data.setData(xMessage);
            Logger.d("receive .... ack msg body:" + imMsg.getMsgBody());
        } else {
            // Message type 99 keeps the status initMessage gave it and skips the sender-based
            // adjustment below.
            if (imMsg.getMsgType() == 99) {
                XMessage xMessage = new XMessage();
                initMessage(xMessage, protocol, IMServiceCache.getIMLoadFileUrl() + "/v1/img/", IMServiceCache.getContext(), IMServiceCache.getIMUid(), imMsg);
                data.setData(xMessage);
            } else {
                dataType = 0;
                XMessage xMessage = new XMessage();
                initMessage(xMessage, protocol, IMServiceCache.getIMLoadFileUrl() + "/v1/img/", IMServiceCache.getContext(), IMServiceCache.getIMUid(), imMsg);
                // initMessage leaves a visible message from another user at 0, or at -2 on a
                // failed ack. Here it becomes -4, the same unread status the offline list uses.
                // Hidden or non-counted messages keep the -3 that initMessage already set.
                // Example: the current user 5 gets a normal message from user 8, which becomes -4;
                // with whetherHide 1 it stays -3.
                if (xMessage.getSenderId() != IMServiceCache.getIMUid()) {
                    if (!isMessageHiddenOrNoCount(xMessage)) {
                        xMessage.setStatus(-4);
                    }
                } else if (xMessage.getSenderId() == IMServiceCache.getIMUid()) { //自己的消息设置为已读
                    // -3 is also the status getGroupConversationList gives messages from others at
                    // or below the read sequence.
                    xMessage.setStatus(-3);
                }
                Logger.d("new message msgid2:" + xMessage.getMsgId() + " status:" + xMessage.getStatus());
                data.setData(xMessage);
                Logger.d("receive .... msg body:" + imMsg.getMsgBody());
            }
        }
        data.setType(dataType);
        Logger.d("getMessage data:" + data.getData());
        return data;
    }

    /**
     * True when the message is flagged hidden or excluded from unread counts. Only the exact value
     * 1 counts, so a value such as 2 is treated as visible and counted.
     */
    private static boolean isMessageHiddenOrNoCount(XMessage xMessage) {
        return xMessage.getWhetherHide() == 1 || xMessage.getWhetherNonCount() == 1;
    }

    /**
     * 会话列表
     *
     * @param protocol
     * @param attachRootUrl
     * @param context
     * @param uid
     * @param userData
     * @return
     */
    public static Data getGroupConversationList(Protocol protocol, String attachRootUrl, Context context, long uid, ProtoIM.UserData userData) {
        // Builds one XConversation for each group the user has not quit. Each holds the sequence
        // bookmarks, the offline messages, an unread count, an @-mention flag and a preview of the
        // latest visible message. Unlike getMessage, it takes the attachment root, Context and uid
        // as arguments, so the caller chooses the user whose statuses are computed.
        List<ProtoIM.ImGroupMsg> groupMsgList = userData.getGroupList();
        // The capacity is the full group count. Quit groups are skipped, so the list may end up
        // shorter.
        List<XConversation> conversationList = new ArrayList<>(groupMsgList.size());
        for (ProtoIM.ImGroupMsg msg : groupMsgList)
            if (!msg.getIsQuit()) { //不显示 已退出的聊天会话
                XConversation con = new XConversation();
                con.setGroupId(msg.getGroupId());
                con.setGroupType(msg.getGroupType());
                con.setGroupName(msg.getGroupName());
                con.setMaxSeq(msg.getSeqId());
                con.setInitSeq(msg.getInitSeqId());
                con.setReadSeq(msg.getReadSeqId());
                con.setReceiveSeq(msg.getReceiveSeqId());
                // Quit groups are filtered out above, so this always stores 0.
                con.setIsQuit(msg.getIsQuit() ? 1 : 0);
                con.setSortOrder(msg.getStickies());
                con.setIsShield(msg.getIsMsgBlocked());
                // The preview message's extra overwrites this value below whenever a preview
                // message or a stored message is found.
                con.setExtra(msg.getExtra());
                Logger.d("getGroupConversationList receiveseqid:" + msg.getReceiveSeqId() + " readseqid:" + con.getReadSeq());
                List<ProtoIM.ImMsg> imMsgList = msg.getMsgList();
                List<XMessage> messages = new ArrayList<>();
                // unReadNum counts messages from others that are visible, counted and newer than
                // the read bookmark. lastMaxSeq starts at -1, so the first visible message with a
                // sequence id of 0 or more becomes the preview candidate.
                int unReadNum = 0;
                XMessage lastMsg = null;
                boolean isAtYou = false;
                long lastMaxSeq = -1L;
                for (ProtoIM.ImMsg imMsg : imMsgList) {
                    XMessage message = new XMessage();
                    initMessage(message, protocol, attachRootUrl, context, uid, imMsg);
                    // Own messages keep whatever status initMessage set. Example with readSeq 10
                    // and three messages from others at seq 9, 11 and 12: seq 9 gets -3, seq 11
                    // and 12 get -4, and unReadNum ends at 2. Messages that
                    // SenderUtil.isMessageHiddenOrNoCount flags keep the status initMessage gave
                    // them and are not counted.
                    if (message.getSenderId() != uid) {//接收方未记录发送消息方的未读消息
                        if (!SenderUtil.isMessageHiddenOrNoCount(message)) {
                            if (message.getMsgSeqId() > con.getReadSeq()) {
                                message.setStatus(-4);
                                unReadNum++;
                            } else {
                                message.setStatus(-3);
                            }
                        }
                    }
                    // Every message, hidden ones included, goes into the offline list; only the
                    // count and the preview leave hidden ones out.
                    messages.add(message);
                    Logger.d("getGroupConversationList unppp body:" + message.getMsgBody() + " seqid:" + message.getMsgSeqId() + " readseqid:" + con.getReadSeq());
                    // Picks the highest sequence among non-hidden messages whatever the list
                    // order. Example: seq 5, 7 (hidden) and 6 give seq 6 as the preview. The
                    // comparison is strict, so of two equal sequence ids the first one wins.
                    if (lastMaxSeq < message.getMsgSeqId() && message.getWhetherHide() == 0) {
                        lastMaxSeq = message.getMsgSeqId();
                        lastMsg = message;
                    }

                    // This flag is accumulated, so any message that mentions the user sets it.
                    isAtYou = isAtYou || XMessage.isAltYou(message.getAltUidStr(), uid);
                }
                // altYou is only ever set to 1 here. When no message mentions the user, it keeps
                // XConversation's default.
                if (isAtYou) {
                    con.setAltYou(1);
                }
                // The count covers only the messages delivered in this packet for the group.
                con.setMessagesRelOffLineSize(unReadNum);
                con.setMessagesOffLine(messages);
                // sendTime is also written into draftTime, so the conversation's draft time
                // follows the preview message.
                if (lastMsg != null) { //有缓存的未读消息
                    con.setLastMessage(lastMsg.getMsgBody());
                    con.setSenderId(lastMsg.getSenderId());
                    con.setSenderName(lastMsg.getSenderName());
                    con.setSenderRemark(lastMsg.getSenderRemark());
                    con.setSendTime(lastMsg.getSendTime());
                    con.setDraftTime(lastMsg.getSendTime());
                    con.setMsgType(lastMsg.getMsgType());
                    con.setExtra(lastMsg.getExtra());
                } else { //获取本地消息时, 暂且获取db的最新消息
                    // Reached when the packet had no messages for this group or only hidden ones.
                    // The latest stored message for the group fills the preview; if none is
                    // stored, the preview fields stay unset.
                    XMessage lastMessage = XMessageDao.getLastMessage(msg.getGroupId());
                    if (lastMessage != null) {
                        con.setLastMessage(lastMessage.getMsgBody());
                        con.setSenderId(lastMessage.getSenderId());
                        con.setSenderName(lastMessage.getSenderName());
                        con.setSenderRemark(lastMessage.getSenderRemark());
                        con.setSendTime(lastMessage.getSendTime());
                        con.setDraftTime(lastMessage.getSendTime());
                        con.setMsgType(lastMessage.getMsgType());
                        con.setExtra(lastMessage.getExtra());
                    }
                }
                conversationList.add(con);
            }
        Data data = new Data();
        // protocol may be null here, and initMessage accepts a null protocol too. In that case the
        // envelope has no trace id or protocol time.
        if (protocol != null) {
            data.setTraceid(protocol.getTraceId());
            data.setProtocolTime(protocol.getTime());
        }
        // getGroupChannelList also uses type 6, so the type alone does not separate the two. The
        // list holds XConversation here and ChannelInfo there.
        data.setType(6);
        data.setData(conversationList);
        return data;
    }

    /**
     * 频道列表
     *
     * @param protocol
     * @param chanUserData
     * @return
     */
    public static Data getGroupChannelList(Protocol protocol, ProtoChannel.ChanUserData chanUserData) {
        // Copies every channel entry field by field into a ChannelInfo without filtering, unlike
        // the group list, which drops quit groups. Channel entries carry only bookmarks and
        // counters here, no messages.
        List<ProtoChannel.ChannelInfoMsg> groupMsgList = chanUserData.getChannelInfoMsgList();
        List<ChannelInfo> conversationList = new ArrayList<>(groupMsgList.size());
        for (ProtoChannel.ChannelInfoMsg msg : groupMsgList) {
            ChannelInfo con = new ChannelInfo();
            con.setChannelType(msg.getChannelType());
            con.setChannelId(msg.getChannelId());
            con.setChannelName(msg.getChannelName());
            con.setExtra(msg.getExtra());
            con.setLastMsgTime(msg.getLastMsgTime());
            // This stores the value of the blocked field.
            con.setMsgBlocked(msg.getIsMsgBlocked() != 0);
            con.setReadSeqId(msg.getReadSeqId());
            con.setSepcialMsgCount(msg.getSepcialMsgCount());
            con.setMaxSeqId(msg.getMaxSeqId());
            con.setStickies(msg.getStickies());
            Logger.d("getGroupConversationList receiveseqid:" + msg.getReadSeqId());
            conversationList.add(con);
        }
        Data data = new Data();
        // protocol is optional, as in getGroupConversationList.
        if (protocol != null) {
            data.setTraceid(protocol.getTraceId());
            data.setProtocolTime(protocol.getTime());
        }
        data.setType(6);
        data.setData(conversationList);
        return data;
    }

    public static Data getGroupConversationListByGrpID(Protocol protocol, ProtoIM.UserData userData) {
        // Each pass of the loop replaces con, so when the packet holds several groups only the
        // last one is returned. Group name, quit flag and extra are not copied, unlike in
        // getGroupConversationList.
        List<ProtoIM.ImGroupMsg> groupMsgList = userData.getGroupList();
        XConversation con = null;
        for (ProtoIM.ImGroupMsg msg : groupMsgList) {
            con = new XConversation();
            con.setGroupId(msg.getGroupId());
            con.setGroupType(msg.getGroupType());
            con.setMaxSeq(msg.getSeqId());
            con.setInitSeq(msg.getInitSeqId());
            con.setReadSeq(msg.getReadSeqId());
            con.setReceiveSeq(msg.getReceiveSeqId());
            con.setSortOrder(msg.getStickies());
            con.setIsShield(msg.getIsMsgBlocked());
        }

        Data data = new Data();
        // Requires a non-null protocol, unlike the list methods.
        data.setTraceid(protocol.getTraceId());
        data.setType(16);
        // An empty group list gives the empty string as payload instead of a conversation. The
        // type is 16 in both cases.
        if (!groupMsgList.isEmpty()) {
            data.setData(con);
        } else {
            data.setData("");
        }
        return data;
    }

    /**
     * 联系人好友信息, 离线通知消息
     *
     * @param protocol
     * @param userData
     * @return
     */
    public static Data getOfflineNoticeMessage(Protocol protocol, ProtoIM.UserData userData) {
        // Each notice goes through paraseNoticeMessage, which returns null for any notice type it
        // does not handle; those nulls are added to the list as they come.
        List<ProtoIM.NoticeMsg> noticeMsgList = userData.getNoticeMsgList();
        Logger.d("getOfflineNoticeMessage NOTICE_MSG size:" + (noticeMsgList.isEmpty() ? 0 : noticeMsgList.size()));
        List<XMessage> messages = new ArrayList<>(noticeMsgList.size());
        for (ProtoIM.NoticeMsg msg : noticeMsgList) {
            XMessage xMessage = paraseNoticeMessage(msg);
            messages.add(xMessage);
        }
        // Built with 23, while getNoticeMessage uses 22 for a single notice. protocol may be null
        // here.
        Data data = new Data(23);
        if (protocol != null) {
            data.setTraceid(protocol.getTraceId());
        }
        // With no notices, the payload is left unset rather than set to an empty list.
        if (!messages.isEmpty()) {
            data.setData(messages);
        }
        return data;
    }

    /**
     * 通知消息
     *
     * @param protocol
     * @param noticeMsg
     * @return
     */
    public static Data getNoticeMessage(Protocol protocol, ProtoIM.NoticeMsg noticeMsg) {
        // The payload is null for notice types paraseNoticeMessage does not handle. protocol must
        // be non-null.
        XMessage xMessage = paraseNoticeMessage(noticeMsg);
        Data data = new Data(22);
        data.setTraceid(protocol.getTraceId());
        data.setData(xMessage);
        return data;
    }

    /**
     * 通知消息解析成离线消息
     *
     * @param msg
     * @return
     */
    private static XMessage paraseNoticeMessage(ProtoIM.NoticeMsg msg) {
        // Dispatches on noticeType. Every handled branch copies msgId, uses noticeType as msgType,
        // takes sendTime from the notice's optTime and stores the notice details in jsonExtra as a
        // JSON string of an XJsonNotice. Friend notices 100, 101 and 102 use groupType 1 and a
        // group id built from two user ids. Group notices 200 to 207 and 210 use groupType 2 and
        // the notice's own group id.
        XMessage xMessage = null;
        String msgId = msg.getMsgId();
        Logger.d("paraseNoticeMessage NOTICE_MSG msgid :" + msgId);
        int noticeType = msg.getNoticeType();
        if (noticeType == 100) {
            ProtoIM.AddFriendMsg addFriendMsg = msg.getAddFriend();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(addFriendMsg.getOptTime());
            // The two-argument setGroupId receives the sender, then the receiver; XMessage decides
            // how to combine them.
            xMessage.setGroupId(addFriendMsg.getFromUid(), addFriendMsg.getToUid());
            xMessage.setGroupType(1);
            xMessage.setStatus(0);
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(addFriendMsg.getFromUid());
            jsonNotice.setFromName(addFriendMsg.getFromName());
            jsonNotice.setToUid(addFriendMsg.getToUid());
            jsonNotice.setContent(addFriendMsg.getContent());
            jsonNotice.setExtra(addFriendMsg.getExtra());
            // A friend request always stores agreetype 0, while notice 102 copies the agree type
            // the server sent.
            jsonNotice.setAgreetype(0);
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
        } else if (noticeType == 102) {
            ProtoIM.AgreeFriendMsg agreeMsg = msg.getAgreeFriend();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(agreeMsg.getOptTime());
            xMessage.setGroupId(agreeMsg.getFromUid(), agreeMsg.getToUid());
            xMessage.setGroupType(1);
            xMessage.setStatus(0);
            // Only this friend branch sets senderId, and it uses the receiving side of the
            // agreement (toUid).
            xMessage.setSenderId(agreeMsg.getToUid());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(agreeMsg.getFromUid());
            jsonNotice.setFromName(agreeMsg.getFromName());
            jsonNotice.setContent(agreeMsg.getContent());
            jsonNotice.setAgreetype(agreeMsg.getAgreeType());
            jsonNotice.setToUid(agreeMsg.getToUid());
            jsonNotice.setExtra(agreeMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
        } else if (noticeType == 101) {
            ProtoIM.DelFriendMsg delMsg = msg.getDelFriend();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(delMsg.getOptTime());
            xMessage.setGroupId(delMsg.getFromUid(), delMsg.getToUid());
            xMessage.setGroupType(1);

            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(delMsg.getFromUid());
            jsonNotice.setToUid(delMsg.getToUid());
            jsonNotice.setContent(delMsg.getContent());
            jsonNotice.setExtra(delMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
        } else if (noticeType == 200) {
            ProtoIM.ApplyJoinGroupMsg applyMsg = msg.getApplyJoinGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(applyMsg.getOptTime());
            // A join request uses the one-argument group id. The applicant is recorded as fromUid
            // and fromName in the JSON.
            xMessage.setGroupId(applyMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);

            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(applyMsg.getApplicantId());
            jsonNotice.setFromName(applyMsg.getApplicantName());
            jsonNotice.setContent(applyMsg.getContent());
            jsonNotice.setExtra(applyMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
        } else if (noticeType == 202) {
            ProtoIM.InvitedJoinGroupMsg invitedMsg = msg.getInvitedJoinGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(invitedMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(invitedMsg.getFromUid());
            jsonNotice.setFromName(invitedMsg.getFromName());
            jsonNotice.setInvitedUids(invitedMsg.getInvitedUidsList());
            jsonNotice.setInvitedNames(invitedMsg.getInvitedNamesList());
            jsonNotice.setContent(invitedMsg.getContent());
            jsonNotice.setExtra(invitedMsg.getExtra());
            // The extra string is also parsed for two optional counts. Example: an extra with
            // newJoinSize 3 and size 20 gives invitedNum 3 and groupMemberSize 20, and a missing
            // key leaves its field unset. The null check covers a parse that yields no object.
            JSONObject jsonObject = JSON.parseObject(invitedMsg.getExtra());
            if (jsonObject != null) {
                if (jsonObject.getLong("newJoinSize") != null) {
                    jsonNotice.setInvitedNum(jsonObject.getLong("newJoinSize"));
                }
                if (jsonObject.getLong("size") != null) {
                    jsonNotice.setGroupMemberSize(jsonObject.getLong("size"));
                }
            }
            // Serialization comes after the counts are set, so they appear in jsonExtra.
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            xMessage.setGroupId(invitedMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 201) {
            ProtoIM.NoticeManagerMsg noticeManagerMsg = msg.getNoticeManager();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setGroupId(noticeManagerMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setSendTime(noticeManagerMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(noticeManagerMsg.getApplicantId());
            jsonNotice.setFromName(noticeManagerMsg.getApplicantName());
            jsonNotice.setContent(noticeManagerMsg.getContent());
            jsonNotice.setExtra(noticeManagerMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
        } else if (noticeType == 203) {
            ProtoIM.NoticeApplicantMsg noticeApplicantMsg = msg.getNoticeApplicant();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(noticeApplicantMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(noticeApplicantMsg.getFromUid());
            jsonNotice.setFromName(noticeApplicantMsg.getFromName());
            jsonNotice.setContent(noticeApplicantMsg.getContent());
            jsonNotice.setExtra(noticeApplicantMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            xMessage.setGroupId(noticeApplicantMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 204) {
            ProtoIM.QuitGroupMsg quitMsg = msg.getQuitGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(quitMsg.getOptTime());
            XJsonNotice jsonNotices = new XJsonNotice();
            jsonNotices.setQuitType(quitMsg.getQuitType());
            jsonNotices.setFromUid(quitMsg.getFromUid());
            jsonNotices.setFromName(quitMsg.getFromName());
            jsonNotices.setKickedUids(quitMsg.getKickedUidsList());
            jsonNotices.setKickedNames(quitMsg.getKickedNamesList());
            jsonNotices.setContent(quitMsg.getContent());
            jsonNotices.setExtra(quitMsg.getExtra());

            // Same optional-count lookup as notice 202: quitSize fills kickedNum and size fills
            // groupMemberSize. For example, quitSize 2 and size 18 give kickedNum 2 and
            // groupMemberSize 18.
            JSONObject jsonObject = JSON.parseObject(quitMsg.getExtra());
            if (jsonObject != null) {
                if (jsonObject.getLong("quitSize") != null) {
                    jsonNotices.setKickedNum(jsonObject.getLong("quitSize"));
                }
                if (jsonObject.getLong("size") != null) {
                    jsonNotices.setGroupMemberSize(jsonObject.getLong("size"));
                }
            }
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotices));
            xMessage.setGroupId(quitMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 205) {
            Logger.d(" EditGroupMsg2 :" + msgId);
            ProtoIM.EditGroupMsg editMsg = msg.getEditGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(editMsg.getOptTime());
            XJsonNotice jsonNotices = new XJsonNotice();
            jsonNotices.setFromUid(editMsg.getFromUid());
            jsonNotices.setFromName(editMsg.getFromName());
            jsonNotices.setContent(editMsg.getContent());
            // The kind of edit is stored in the generic type field of the JSON notice.
            jsonNotices.setType(editMsg.getEditType());
            jsonNotices.setExtra(editMsg.getExtra());

            xMessage.setJsonExtra(JSON.toJSONString(jsonNotices));
            xMessage.setGroupId(editMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 206) {
            ProtoIM.DisbandGroupMsg disbandMsg = msg.getDisbandGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(disbandMsg.getOptTime());
            XJsonNotice jsonNotices = new XJsonNotice();
            jsonNotices.setFromUid(disbandMsg.getFromUid());
            jsonNotices.setFromName(disbandMsg.getFromName());
            jsonNotices.setContent(disbandMsg.getContent());
            jsonNotices.setExtra(disbandMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotices));
            xMessage.setGroupId(disbandMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 207) {
            ProtoIM.ChangeGroupManagerMsg chanageGroupManagerMsg = msg.getChangeGroupManager();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            XJsonNotice jsonNotices = new XJsonNotice();
            jsonNotices.setFromUid(chanageGroupManagerMsg.getFromUid());
            jsonNotices.setFromName(chanageGroupManagerMsg.getFromName());
            // This notice carries both ends of the manager change, so toUid and toName are filled
            // alongside fromUid and fromName.
            jsonNotices.setToUid(chanageGroupManagerMsg.getToUid());
            jsonNotices.setContent(chanageGroupManagerMsg.getContent());
            jsonNotices.setExtra(chanageGroupManagerMsg.getExtra());
            jsonNotices.setToName(chanageGroupManagerMsg.getToName());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotices));
            xMessage.setGroupId(chanageGroupManagerMsg.getGroupId());
            xMessage.setSendTime(chanageGroupManagerMsg.getOptTime());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else if (noticeType == 208) {
            ProtoIM.UserModifyMsg userModifyMsg = msg.getUserModify();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(userModifyMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(userModifyMsg.getFromUid());
            jsonNotice.setFromName(userModifyMsg.getFromName());
            jsonNotice.setContent(userModifyMsg.getContent());
            jsonNotice.setExtra(userModifyMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            //no setGroupId
        } else if (noticeType == 209) {
            ProtoIM.IssueRevokeMsg issueRevokeMsg = msg.getIssueRevoke();
            Logger.d("revice msgId testtest:" + msgId);
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            // The revoked message's id goes into the JSON msgId, while the XMessage msgId stays
            // the notice's own id. groupType is not set in this branch.
            xMessage.setGroupId(issueRevokeMsg.getGroupId());
            xMessage.setSendTime(issueRevokeMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(issueRevokeMsg.getUid());
            jsonNotice.setFromName(issueRevokeMsg.getNickName());
            jsonNotice.setMsgId(issueRevokeMsg.getMsgId());
            jsonNotice.setExtra(issueRevokeMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            xMessage.setStatus(0);
        } else if (noticeType == 1000) {
            // Extended notices reuse XJsonNotice generically: the server's msgType goes into type
            // and the target uids into invitedUids. groupType is not set.
            ProtoIM.ExtendNoticeMsg extendNoticeMsg = msg.getExtendNoticeMsg();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setGroupId(extendNoticeMsg.getGroupId());
            xMessage.setSendTime(extendNoticeMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            jsonNotice.setFromUid(extendNoticeMsg.getFromUid());
            jsonNotice.setFromName(extendNoticeMsg.getFromName());
            jsonNotice.setMsgId(extendNoticeMsg.getMsgId());
            jsonNotice.setType(extendNoticeMsg.getMsgType());
            jsonNotice.setContent(extendNoticeMsg.getContent());
            jsonNotice.setExtra(extendNoticeMsg.getExtra());
            jsonNotice.setInvitedUids(extendNoticeMsg.getToUidsList());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            xMessage.setStatus(0);
        } else if (noticeType == 210) {
            ProtoIM.ScanQRJoinGroupMsg scanQRJoinGroupMsg = msg.getScanQRJoinGroup();
            xMessage = new XMessage();
            xMessage.setMsgId(msgId);
            xMessage.setMsgType(noticeType);
            xMessage.setSendTime(scanQRJoinGroupMsg.getOptTime());
            XJsonNotice jsonNotice = new XJsonNotice();
            // The user who scanned is recorded as the sender, and the creator of the QR code as
            // the target (toUid and toName).
            jsonNotice.setFromUid(scanQRJoinGroupMsg.getScannerUid());
            jsonNotice.setFromName(scanQRJoinGroupMsg.getScannerName());
            jsonNotice.setToUid(scanQRJoinGroupMsg.getCreateQRUid());
            jsonNotice.setToName(scanQRJoinGroupMsg.getCreateQRName());
            jsonNotice.setContent(scanQRJoinGroupMsg.getContent());
            jsonNotice.setExtra(scanQRJoinGroupMsg.getExtra());
            xMessage.setJsonExtra(JSON.toJSONString(jsonNotice));
            xMessage.setGroupId(scanQRJoinGroupMsg.getGroupId());
            xMessage.setGroupType(2);
            xMessage.setStatus(0);
        } else {
            // Any other notice type gives null, which both callers pass on unchanged.
            xMessage = null;
        }
        return xMessage;
    }

    /**
     * 消息已读回报
     *
     * @param protocol
     * @param readReportSyncMsg
     * @return
     */
    public static Data getReadReportSyncMsg(Protocol protocol, ProtoIM.ReadReportSyncMsg readReportSyncMsg) {
        // Wraps one read report (group, message id and reader uid) as type 26. protocol must be
        // non-null.
        Data data = new Data();
        data.setType(26);
        data.setTraceid(protocol.getTraceId());
        XReadMsg msg = new XReadMsg();
        msg.setGroupId(readReportSyncMsg.getGroupId());
        msg.setMessageid(readReportSyncMsg.getMsgId());
        msg.setMuid(readReportSyncMsg.getReadUid());
        data.setData(msg);
        return data;
    }

    /**
     * 消息的已读/未读回执
     *
     * @param protocol
     * @param getMsgReaderMsg
     * @return
     */
    public static Data getListMsgReader(Protocol protocol, ProtoIM.UserData getMsgReaderMsg) {
        // Merges readers and non-readers into one list, with all readers first, and tags each
        // entry with the ordinal of its MsgReadState so one list can hold both. Example: 2 readers
        // and 1 non-reader give three entries in that order.
        List<ProtoIM.MsgReader> userDataReaders = getMsgReaderMsg.getReadersList();
        List<ProtoIM.MsgUnReader> userDataUnReaders = getMsgReaderMsg.getUnReadersList();
        List<XReadMsg> xReadMsgs = new ArrayList<>();
        for (ProtoIM.MsgReader msgReader : userDataReaders) {
            XReadMsg xReadMsg = new XReadMsg();
            xReadMsg.setGroupId(msgReader.getGroupId());
            xReadMsg.setMessageid(msgReader.getMsgId());
            xReadMsg.setMuid(msgReader.getReadUid());
            xReadMsg.setMname(msgReader.getReadName());
            xReadMsg.setExtra(msgReader.getExtra());
            xReadMsg.setMtype(MsgReadState.READ_STATE.ordinal());
            xReadMsgs.add(xReadMsg);
        }
        for (ProtoIM.MsgUnReader unReader : userDataUnReaders) {
            XReadMsg xReadMsg = new XReadMsg();
            xReadMsg.setGroupId(unReader.getGroupId());
            xReadMsg.setMessageid(unReader.getMsgId());
            xReadMsg.setMuid(unReader.getUnReadUid());
            xReadMsg.setMname(unReader.getUnReadName());
            xReadMsg.setExtra(unReader.getExtra());
            xReadMsg.setMtype(MsgReadState.UNREAD_STATE.ordinal());
            xReadMsgs.add(xReadMsg);
        }
        Data data = new Data();
        data.setType(27);
        // protocol is optional here.
        if (protocol != null) {
            data.setTraceid(protocol.getTraceId());
        }
        // An empty result becomes the empty string instead of an empty list.
        if (xReadMsgs.isEmpty()) {
            data.setData("");
        } else {
            data.setData(xReadMsgs);
        }
        return data;
    }

    /**
     * 获取未读消息数量
     *
     * @param protocol
     * @param getMsgUnReadNum
     * @return
     */
    public static Data getMsgUnReadNum(Protocol protocol, ProtoIM.UserData getMsgUnReadNum) {
        // Builds one XReadMsg for each message with its unread count, tagged with the UNREADNUM
        // ordinal. protocol must be non-null.
        List<ProtoIM.MsgUnReadNum> msgUnReadNums = getMsgUnReadNum.getUnReadNumList();
        List<XReadMsg> xReadMsgs = new ArrayList<>();
        for (ProtoIM.MsgUnReadNum msgnum : msgUnReadNums) {
            XReadMsg xReadMsg = new XReadMsg();
            xReadMsg.setMuid(msgnum.getUid());
            xReadMsg.setGroupId(msgnum.getGroupId());
            xReadMsg.setMessageid(msgnum.getMsgId());
            xReadMsg.setUnreadnum(msgnum.getUnReadNum());
            xReadMsg.setExtra(msgnum.getExtra());
            xReadMsg.setMtype(MsgReadState.UNREADNUM.ordinal());
            xReadMsgs.add(xReadMsg);
        }
        Data data = new Data();
        data.setType(28);
        data.setTraceid(protocol.getTraceId());
        // With no entries, the payload is the four-character string null, not a null reference,
        // and not the empty string getListMsgReader uses.
        if (xReadMsgs.isEmpty()) {
            data.setData("null");
        } else {
            data.setData(xReadMsgs);
        }
        return data;
    }

    /**
     * 下发已读回报给消息接收
     *
     * @param protocol
     * @param issueReadSeqMsg
     * @return
     */
    public static Data getIssueGroup(Protocol protocol, ProtoIM.IssueReadSeqMsg issueReadSeqMsg) {
        // Type 14 carries the group id and the new read sequence as a map with the keys groupId
        // and readSeqId, not as a model object.
        Data data = new Data();
        data.setType(14);
        data.setTraceid(protocol.getTraceId());
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", issueReadSeqMsg.getGroupId());
        map.put("readSeqId", issueReadSeqMsg.getReadSeqId());

        data.setData(map);
        return data;
    }

    /**
     * 转换成XMessage
     *
     * @param message
     * @param attachRootUrl
     * @param uid
     * @param imMsg
     */
    public static void initMessage(XMessage message, Protocol protocol, String attachRootUrl, Context context, long uid, ProtoIM.ImMsg imMsg) {
        // Fills message in place from imMsg and returns nothing; callers may change the status
        // afterwards. The status starts at -2 only for a failed send ack (ack 1 with result -5)
        // and at 0 otherwise. It becomes -3 for a hidden or non-counted message when isSelf(uid)
        // is false.
        String msgBody = imMsg.getMsgBody();
        message.setMsgId(imMsg.getMsgId());
        message.setMsgType(imMsg.getMsgType());
        message.setSenderId(imMsg.getFromUid());
        message.setSenderName(imMsg.getFromName());
        message.setMsgSeqId(imMsg.getMsgSeqId());
        // A send time of 0 or less is not copied, so the XMessage keeps its own default.
        if (imMsg.getSendTime() > 0) {
            message.setSendTime(imMsg.getSendTime());
        }
        // Only result -5 marks failure here, while initChannelMessage treats any nonzero result on
        // an ack as failure. Example: ack 1 with result -1 gives status 0 in this method.
        if (protocol != null && protocol.ack == 1 && protocol.result == -5) { //发送失败消息, ack=1时，表示发送失败
            Logger.d("initMessage message status is -2 failed");
            message.setStatus(-2);
        } else {
            message.setStatus(0);
        }
        // ack is copied only when a protocol is present; getGroupConversationList may pass null.
        if (protocol != null) {
            message.setAck(protocol.ack);
        }
        message.setMsgBody(msgBody);
        message.setGroupId(imMsg.getGroupId());
        message.setGroupType(imMsg.getGroupType());
        message.setGroupName(imMsg.getGroupName());
        message.setSenderRemark(imMsg.getFromRemark());
        message.setMsgUrl(imMsg.getMsgUrl());
        message.setAttachOrigiImg(imMsg.getOrigiImg());
        message.setExtra(imMsg.getExtra());
        message.setWhetherHide(imMsg.getWhetherHide());
        // Both checks set the same -3, so a message that is hidden, non-counted or both ends with
        // the same status.
        if (!message.isSelf(uid) && message.getWhetherHide() == 1) {
            message.setStatus(-3);
        }
        message.setWhetherNonCount(imMsg.getWhetherNonCount());
        if (!message.isSelf(uid) && message.getWhetherNonCount() == 1) {
            message.setStatus(-3);
        }
        ProtoIM.ImAtMsg atMsg = imMsg.getAtMsg();
        if (atMsg != null) {
            String atUidsStr = "";
            if (atMsg.getAtUidsList() != null && !atMsg.getAtUidsList().isEmpty()) {
                // Builds a comma-separated string with a trailing comma: uids 3 and 7 give 3,7,
                // and toAltUidsJson receives it with the at type. With no mentioned uids the
                // string stays empty.
                for (long txt : atMsg.getAtUidsList())
                    atUidsStr += txt + ",";
            }
            //暂定@类型: 0.无; 1:有; 2:@所有人, 给altStrJson
            message.setAltUidStr(XMessage.toAltUidsJson(atMsg.getAtType(), atUidsStr));
        }
        message.setUnreadNum(imMsg.getUnReadNum());
        List<ProtoIM.ImMsgAttach> attachList = imMsg.getAttchList();
        // Only the first attachment is copied; any further entries are ignored.
        if (attachList != null && attachList.size() > 0) {
            ProtoIM.ImMsgAttach attach = attachList.get(0);
            message.setAttachId(attach.getAttachId());
            message.setAttachName(attach.getAttachName());
            message.setAttachType(attach.getAttachType());
            message.setAttachUrl(attach.getAttachUrl());
            message.setAttachSize(attach.getAttachSize());
            message.setAttachWidth(attach.getWidth());
            message.setAttachHeight(attach.getHeight());
            message.setAttachPlayTime(attach.getAttachPlaytime());
            message.setAttachUploadTime(attach.getAttachUploadtime());
            // After the fields are copied, downAttach gets the message type, group id and attach
            // URL. It downloads only for msgType 2 and does nothing when the root URL, Context,
            // group id or URL is empty.
            message.setAttachExtra(attach.getExtra());
            //下载音频
            downAttach(context, message.getMsgType(), message.getGroupId(), uid, attachRootUrl, attach.getAttachUrl());
        }

        ProtoIM.ImMsgLocation location = imMsg.getLocation();
        // A location is copied only when both coordinates are nonzero, so one with a zero
        // coordinate is not copied. When a message has both an attachment and a location,
        // attachId, attachUrl and attachExtra end up with the location's values because this block
        // runs second.
        if (location.getLongitude() != 0 && location.getLatitude() != 0) {
            message.setAttachId(location.getMsgId());
            message.setAttachLatitude(location.getLatitude());
            message.setAttachLongitude(location.getLongitude());
            message.setAttachUrl(location.getImgUrl());
            message.setAttachContent(location.getContent());
            message.setAttachExtra(location.getExtra());
        }


        // pushDataStr keeps the same XPushData as a JSON string next to the object.
        ProtoIM.PushDataMsg pushDataMsg = imMsg.getPushData();
        if (pushDataMsg != null) {
            XPushData xPushData = new XPushData();
            xPushData.setMsgId(pushDataMsg.getMsgId());
            xPushData.setTitle(pushDataMsg.getTitle());
            xPushData.setContent(pushDataMsg.getContent());
            xPushData.setActivity(pushDataMsg.getActivity());
            xPushData.setUrl(pushDataMsg.getUrl());
            xPushData.setExtra(pushDataMsg.getExtras());
            message.setPushData(xPushData);
            message.setPushDataStr(JSON.toJSONString(xPushData));
        }
    }

    /******************************************* 频道协议解包 **********************************************/

    /**
     * 频道-消息包解析, 封装成data
     *
     * @param protocol
     * @return
     */
    public static Data getChannelMessage(Protocol protocol, ProtoChannel.ChannelMsg channelMsg) {
        // Returns null when protocol is missing, when ack is neither 0 nor 1, or when
        // initChannelMessage throws a parse error. Ack 1 gives type 46 with the trace id; ack 0
        // gives type 47 without it.
        if (protocol == null)
            return null;
        try {
            Data data = new Data();
            int dataType = -1;
            if (protocol.ack == 1) {
                dataType = 46;
                data.setTraceid(protocol.getTraceId());
            } else if (protocol.ack == 0) {
                dataType = 47;
            }

            if (dataType < 0) {
                Logger.d("getChannelMessage not support protocol ack");
                return null;
            }

            ChannelMessage channelMessage = new ChannelMessage();
            // The argument order differs from initMessage: uid comes before the attachment root
            // and Context.
            initChannelMessage(channelMessage, protocol, IMServiceCache.getIMUid(), IMServiceCache.getIMLoadFileUrl() + "/v1/img/", IMServiceCache.getContext(), channelMsg);
            data.setData(channelMessage);
            data.setType(dataType);
            return data;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            Logger.e("getChannelMessage", e);
        }
        return null;
    }

    /**
     * 转换成ChannelMessage
     *
     * @param channelMessage
     * @param protocol
     * @param uid
     * @param attachRootUrl
     * @param context
     * @param channelMsg
     * @return
     * @throws InvalidProtocolBufferException
     */
    public static ChannelMessage initChannelMessage(ChannelMessage channelMessage, Protocol protocol, long uid, String attachRootUrl, Context context, ProtoChannel.ChannelMsg channelMsg) throws InvalidProtocolBufferException {
        // Copies channelMsg into channelMessage in place and returns the same object. The status
        // is set last because it depends on isSelf and on the hidden and non-counted flags copied
        // above.
        channelMessage.setChannelId(channelMsg.getChannelId());
        channelMessage.setChannelType(channelMsg.getChannelType());
        channelMessage.setChannelName(channelMsg.getChannelName());
        channelMessage.setMsgType(channelMsg.getMsgType());
        channelMessage.setMsgId(channelMsg.getMsgId());
        channelMessage.setMsgBody(channelMsg.getMsgBody());
        channelMessage.setFromUid(channelMsg.getFromUid());
        channelMessage.setFromName(channelMsg.getFromName());
        // As in initMessage, a send time of 0 or less is not copied.
        if (channelMsg.getSendTime() > 0) {
            channelMessage.setSendTime(channelMsg.getSendTime());
        }
        channelMessage.setMsgSeqId(channelMsg.getMsgSeqId());

        channelMessage.setSpecialMsgType(channelMsg.getSpecialMsgType());
        channelMessage.setMsgUrl(channelMsg.getMsgUrl());
        channelMessage.setUnReaderNum(channelMsg.getUnReaderNum());
        channelMessage.setIsPushBlock(channelMsg.getIsPushBlock());
        // The integer flags become true only when exactly 1; any other value gives false.
        channelMessage.setWhetherNonCount(channelMsg.getWhetherNonCount() == 1);
        channelMessage.setWhetherHide(channelMsg.getWhetherHide() == 1);
        channelMessage.setIsTimelyMsg(channelMsg.getIsTimelyMsg());
        channelMessage.setDelete(channelMsg.getIsDelete() == 1);
        channelMessage.setReceiveUids(channelMsg.getReceiveUidsList());
        channelMessage.setTrackGroupId(channelMsg.getTrackGroupId());
        channelMessage.setTrackMsgCount(channelMsg.getTrackMsgCount());
        channelMessage.setExtra(channelMsg.getExtra());
        ProtoChannel.ChanAtMsg atMsg = channelMsg.getAtMsg();
        if (atMsg != null) {
            channelMessage.setAtType(atMsg.getAtType());
            channelMessage.setAltExtra(atMsg.getExtra());
            channelMessage.setAtUids(atMsg.getAtUidsList());
            // At type 2 marks the user as mentioned whatever the uid list holds. Otherwise the
            // user is mentioned only if uid is in the list. Example: type 1 with uids 4 and 9 sets
            // alt for uid 9 and leaves it unset for uid 5.
            if (atMsg.getAtType() == 2) {
                channelMessage.setAlt(true);
            } else {
                List<Long> atList = atMsg.getAtUidsList();
                if (atList != null && atList.size() > 0) {
                    for (long atUid : atList) {
                        if (atUid == uid) {
                            channelMessage.setAlt(true);
                            break;
                        }
                    }
                }
            }
        }
        ProtoChannel.PushChanMsg pushDataMsg = channelMsg.getPushData();
        if (pushDataMsg != null) {
            ChannelPushData pushData = new ChannelPushData();
            pushData.setMsgId(pushDataMsg.getMsgId());
            pushData.setContent(pushDataMsg.getContent());
            pushData.setTitle(pushDataMsg.getTitle());
            pushData.setActivity(pushDataMsg.getActivity());
            pushData.setUrl(pushDataMsg.getUrl());
            pushData.setExtras(pushDataMsg.getExtras());
            channelMessage.setPushData(pushData);
        }
        channelMessage.setPraiseCount(channelMsg.getPraiseCount());
        channelMessage.setPraiseUids(channelMsg.getPraiseUidsList());

        // Unlike initMessage, the location is copied without checking its coordinates. The
        // attachment block below may then overwrite attachUrl and attachExtra.
        ProtoChannel.ChanMsgLocation location = channelMsg.getLocation();
        if (location != null) {
            channelMessage.setAttachLongitude(location.getLongitude());
            channelMessage.setAttachLatitude(location.getLatitude());
            channelMessage.setAttachUrl(location.getImgUrl());
            channelMessage.setAttachContent(location.getContent());
            channelMessage.setAttachExtra(location.getExtra());
        }
        channelMessage.setAttachOrigiImg(channelMsg.getOrigiImg());
        List<ProtoChannel.ChanMsgAttach> attchList = channelMsg.getAttchList();
        // Only the first attachment is used, and no download is started for channel messages.
        if (attchList != null && attchList.size() > 0) {
            ProtoChannel.ChanMsgAttach chanMsgAttach = attchList.get(0);
            if (chanMsgAttach != null) {
                channelMessage.setAttachId(chanMsgAttach.getAttachId());
                channelMessage.setAttachType(chanMsgAttach.getAttachType());
                channelMessage.setAttachName(chanMsgAttach.getAttachName());
                channelMessage.setAttachUrl(chanMsgAttach.getAttachUrl());
                channelMessage.setAttachSize(chanMsgAttach.getAttachSize());
                channelMessage.setAttachPlayTime(chanMsgAttach.getAttachPlaytime());
                channelMessage.setAttachWidth(chanMsgAttach.getWidth());
                channelMessage.setAttachHeight(chanMsgAttach.getHeight());
                channelMessage.setAttachUploadTime(chanMsgAttach.getAttachUploadtime());
                channelMessage.setAttachExtra(chanMsgAttach.getExtra());
            }
        }

        // Failure is any nonzero result on an ack. Otherwise own messages get 0, hidden or
        // non-counted messages from others get -3, and the rest get -4. Example: a visible message
        // from another user on ack 0 becomes -4.
        if (protocol != null && protocol.ack == 1 && protocol.result != 0) { //发送失败消息, ack=1时，表示发送失败
            Logger.d("initMessage message status is -2 failed");
            channelMessage.setStatus(-2);
        } else {
            if (channelMessage.isSelf(uid))
                channelMessage.setStatus(0);
            else {
                if (channelMessage.isWhetherHide() || channelMessage.isWhetherNonCount()) {
                    channelMessage.setStatus(-3);
                } else {
                    channelMessage.setStatus(-4);
                }
            }
        }

        return channelMessage;
    }

    /**
     * Downloads only for msgType 2. The file goes into the group folder returned by
     * ImFilePathUtils, named by attachUrl, and the URL is the root followed by attachUrl. Example:
     * attachUrl v.amr gives the file folder/v.amr and the URL root plus v.amr.
     */
    private static void downAttach(Context context, int msgType, String groupId, long uid, String attachRootUrl, String attachUrl) {
        // A missing root URL or Context means no download and no log entry.
        if (TextUtils.isEmpty(attachRootUrl) || context == null) {
            return;
        }
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(attachUrl))
            return;
        if (msgType == 2) {
            String destFileDir = ImFilePathUtils.getGroupFolderPath(uid, groupId);
            String filePath = destFileDir + File.separator + attachUrl;
            String url = attachRootUrl + attachUrl;
            Logger.d("download voice url:" + url);
            try {
                File destFile = new File(filePath);
                // The canonical-path check rejects an attachUrl that resolves outside the group
                // folder, such as one that starts with ../. Such paths are logged and skipped.
                if (!isInsideFolder(new File(destFileDir + File.separator), destFile)) {
                    Logger.d("download voice path outside group folder:" + attachUrl);
                    return;
                }
                if (!TextUtils.isEmpty(attachUrl))
                    HttpUtil.download(url, null, destFile, null, context);
            } catch (Exception e) {
                Logger.e("initMessage error:" + e);
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The prefix always
     * ends in a separator, so the folder /a/g1 does not match the file /a/g10/x, while /a/g1/x
     * matches. Throws IOException when a canonical path cannot be built.
     */
    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException {
        String basePath = folder.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Returns null only for a null protocol. The envelope with type 37 and the trace id is made
     * before parsing, so when protocol.body fails to parse the caller still gets a Data, with no
     * payload set.
     */
    public static Data getChannelMsgNotify(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(37);
            data.setTraceid(protocol.getTraceId());
            ProtoChannel.ChannelMsgNotify notify = null;
            try {
                notify = ProtoChannel.ChannelMsgNotify.parseFrom(protocol.body);
                ChannelMsgNotify channelMsgNotify = new ChannelMsgNotify();
                // Each channel notify parser pairs its Data type with a notice type: 37 and 2001
                // here, then 39 and 2002, 41 and 2003, 43 and 2004, 45 and 2005, and 48 and 2006.
                channelMsgNotify.setNoticeType(2001);
                channelMsgNotify.setChannelId(notify.getChannelId());
                channelMsgNotify.setChannelName(notify.getChannelName());
                channelMsgNotify.setChannelType(notify.getChannelType());
                channelMsgNotify.setSendTime(notify.getSendTime());
                channelMsgNotify.setMsgType(notify.getMsgType());
                channelMsgNotify.setMsgSeqId(notify.getMsgSeqId());
                channelMsgNotify.setPull(notify.getIsPull());
                channelMsgNotify.setFromUid(notify.getFromUid());
                // The at fields are copied as they are. Unlike initChannelMessage, no mention flag
                // is computed here for the current user.
                ProtoChannel.ChanAtMsg atMsg = notify.getAtMsg();
                if (atMsg != null) {
                    channelMsgNotify.setAtType(atMsg.getAtType());
                    channelMsgNotify.setAltExtra(atMsg.getExtra());
                    channelMsgNotify.setAtUids(atMsg.getAtUidsList());
                }
                channelMsgNotify.setSpecialMsg(notify.getSpecialMsg());
                channelMsgNotify.setIsTimelyMsg(notify.getIsTimelyMsg());
                channelMsgNotify.setExtra(notify.getExtra());
                ProtoChannel.PushChanMsg pushDataMsg = notify.getPushData();
                if (pushDataMsg != null) {
                    ChannelPushData pushData = new ChannelPushData();
                    pushData.setMsgId(pushDataMsg.getMsgId());
                    pushData.setContent(pushDataMsg.getContent());
                    pushData.setTitle(pushDataMsg.getTitle());
                    pushData.setActivity(pushDataMsg.getActivity());
                    pushData.setUrl(pushDataMsg.getUrl());
                    pushData.setExtras(pushDataMsg.getExtras());
                    channelMsgNotify.setPushData(pushData);
                }
                data.setData(channelMsgNotify);
            } catch (InvalidProtocolBufferException e) {
                Logger.e("getChannelMsgNotify", e);
                e.printStackTrace();
            }
        }
        return data;
    }

    public static Data getChannelIssueReadSeq(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(39);
            data.setTraceid(protocol.getTraceId());
            try {
                // A channel read sequence update keeps only the channel id, the read sequence and
                // extra.
                ProtoChannel.IssueChanReadSeq issueChanReadSeq = ProtoChannel.IssueChanReadSeq.parseFrom(protocol.body);
                ChannelMsgNotify notify = new ChannelMsgNotify();
                notify.setNoticeType(2002);
                notify.setChannelId(issueChanReadSeq.getChannelId());
                notify.setReadSeqId(issueChanReadSeq.getReadSeqId());
                notify.setExtra(issueChanReadSeq.getExtra());
                data.setData(notify);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger.e("getChannelIssueReadSeq", e);
            }
        }
        return data;
    }

    public static Data getChannelIssueDeleteMsgNoti(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(41);
            data.setTraceid(protocol.getTraceId());
            try {
                // The delete notice keeps the deleting user's uid and nick name, the deleted
                // message id and the time of the action.
                ProtoChannel.IssueDeleteChanMsg issueDeleteChanMsg = ProtoChannel.IssueDeleteChanMsg.parseFrom(protocol.body);
                ChannelMsgNotify notify = new ChannelMsgNotify();
                notify.setNoticeType(2003);
                notify.setChannelId(issueDeleteChanMsg.getChannelId());
                notify.setUid(issueDeleteChanMsg.getUid());
                notify.setNickName(issueDeleteChanMsg.getNickName());
                notify.setMsgId(issueDeleteChanMsg.getMsgId());
                notify.setOptTime(issueDeleteChanMsg.getOptTime());
                notify.setExtra(issueDeleteChanMsg.getExtra());
                data.setData(notify);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger.e("getChannelIssueDeleteMsgNoti", e);
            }
        }
        return data;
    }

    public static Data getChannelIssueEditMsg(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(43);
            data.setTraceid(protocol.getTraceId());
            try {
                // The edit notice also carries the message sequence id, which the delete notice
                // does not.
                ProtoChannel.IssueEditChanMsg issueEditChanMsg = ProtoChannel.IssueEditChanMsg.parseFrom(protocol.body);
                ChannelMsgNotify notify = new ChannelMsgNotify();
                notify.setNoticeType(2004);
                notify.setUid(issueEditChanMsg.getUid());
                notify.setNickName(issueEditChanMsg.getNickName());
                notify.setChannelId(issueEditChanMsg.getChannelId());
                notify.setMsgId(issueEditChanMsg.getMsgId());
                notify.setMsgSeqId(issueEditChanMsg.getMsgSeqId());
                notify.setOptTime(issueEditChanMsg.getOptTime());
                notify.setExtra(issueEditChanMsg.getExtra());
                data.setData(notify);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger.e("getChannelIssueEditMsg", e);
            }
        }
        return data;
    }

    public static Data getChannelReadReportMsgSync(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(45);
            data.setTraceid(protocol.getTraceId());
            try {
                // A channel read report identifies the reader uid, the channel and the message id.
                ProtoChannel.ReadReportChanMsgSync readReportChanMsgSync = ProtoChannel.ReadReportChanMsgSync.parseFrom(protocol.body);
                ChannelMsgNotify notify = new ChannelMsgNotify();
                notify.setNoticeType(2005);
                notify.setReadUid(readReportChanMsgSync.getReadUid());
                notify.setChannelId(readReportChanMsgSync.getChannelId());
                notify.setMsgId(readReportChanMsgSync.getMsgId());
                notify.setExtra(readReportChanMsgSync.getExtra());
                data.setData(notify);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger.e("getChannelIssueEditMsg", e);
            }
        }
        return data;
    }

    public static Data getChannelIssuePraiseChanMsg(Protocol protocol) {
        Data data = null;
        if (protocol != null) {
            data = new Data();
            data.setType(48);
            data.setTraceid(protocol.getTraceId());
            try {
                // The sender of the praise goes into fromUid and the praised user (toUid) into
                // uid. count and likeUids carry the server's values unchanged.
                ProtoChannel.IssuePraiseChanMsg issuePraiseChanMsg = ProtoChannel.IssuePraiseChanMsg.parseFrom(protocol.body);
                ChannelMsgNotify notify = new ChannelMsgNotify();
                notify.setNoticeType(2006);
                notify.setFromUid(issuePraiseChanMsg.getFromUid());
                notify.setNickName(issuePraiseChanMsg.getNickName());
                notify.setUid(issuePraiseChanMsg.getToUid());
                notify.setChannelId(issuePraiseChanMsg.getChannelId());
                notify.setMsgId(issuePraiseChanMsg.getMsgId());
                notify.setCount(issuePraiseChanMsg.getCount());
                notify.setLikeUids(issuePraiseChanMsg.getLikeUidsList());
                notify.setOptTime(issuePraiseChanMsg.getOptTime());
                notify.setExtra(issuePraiseChanMsg.getExtra());
                data.setData(notify);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Logger.e("getChannelIssueEditMsg", e);
            }
        }
        return data;
    }


}
