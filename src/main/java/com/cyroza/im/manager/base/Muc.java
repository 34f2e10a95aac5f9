package com.cyroza.im.manager.base;

import android.text.TextUtils;

import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.DataBeanUtils;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.SenderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单聊/群聊的内存状态和监听中心：会话缓存、各会话未读数、当前打开的聊天的消息列表，
 * 以及全局、消息、会话列表、网络监听的分发。
 */
public class Muc {

    private static volatile Muc instance;

    /**
     * 会话缓存，键为 groupId
     */
    public final Map<String, XConversation> mapGroupList = new ConcurrentHashMap<String, XConversation>();

    /**
     * 各会话未读数，键为 groupId
     */
    public final Map<String, Integer> mapConverListNums = new ConcurrentHashMap<String, Integer>();

    /**
     * 当前打开的聊天界面的消息（按发送时间从旧到新）
     */
    public final List<XMessage> messages = new CopyOnWriteArrayList<XMessage>();

    private volatile GlobalListener globalListener;
    private volatile NoticeListener noticeListener;
    private volatile IConversationListener conversationListener;
    private volatile INetChangeListener netChangeListener;
    private final List<IMMessageListener> msgChangeListeners = new CopyOnWriteArrayList<IMMessageListener>();

    private Muc() {
    }

    public static Muc getInstance() {
        if (instance == null) {
            synchronized (Muc.class) {
                if (instance == null) {
                    instance = new Muc();
                }
            }
        }
        return instance;
    }

    //======================= listeners =======================

    public void setGlobalListener(GlobalListener listener) {
        this.globalListener = listener;
    }

    public void removeGlobleListener() {
        this.globalListener = null;
    }

    public GlobalListener getGlobleListener() {
        return globalListener;
    }

    public void setNoticeListener(NoticeListener listener) {
        this.noticeListener = listener;
    }

    public void removeNoticeListener() {
        this.noticeListener = null;
    }

    public NoticeListener getNoticeListener() {
        return noticeListener;
    }

    /**
     * 测试全局通知监听是否正常
     */
    public void makeGlobalNoticeListener(XMessage message) {
        GlobalListener listener = globalListener;
        if (listener != null) {
            listener.onNoticeComming(message);
        }
    }

    public void setMsgChangeListener(IMMessageListener listener) {
        if (listener != null && !msgChangeListeners.contains(listener)) {
            msgChangeListeners.add(listener);
        }
    }

    public void removeMsgChangeListener(IMMessageListener listener) {
        msgChangeListeners.remove(listener);
    }

    public void setConversationListener(IConversationListener listener) {
        this.conversationListener = listener;
    }

    public void removeConversationListener() {
        this.conversationListener = null;
    }

    public void setNetChangeListener(INetChangeListener listener) {
        this.netChangeListener = listener;
    }

    public void removeNetChangeListener() {
        this.netChangeListener = null;
    }

    //======================= unread counters =======================

    public void addUnReadNum(String groupId, int num) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        synchronized (mapConverListNums) {
            Integer old = mapConverListNums.get(groupId);
            mapConverListNums.put(groupId, (old == null ? 0 : old) + num);
        }
    }

    /**
     * 用数据库统计的结果替换各会话的未读数
     */
    public void addAllMapConverListNum(Map<String, Integer> nums) {
        if (nums == null) {
            return;
        }
        synchronized (mapConverListNums) {
            for (Map.Entry<String, Integer> entry : nums.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    mapConverListNums.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * @return true 表示未读数有变化
     */
    public boolean subStractNum(String groupId, int num) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        synchronized (mapConverListNums) {
            Integer old = mapConverListNums.get(groupId);
            if (old == null || old <= 0) {
                return false;
            }
            mapConverListNums.put(groupId, Math.max(0, old - num));
            return true;
        }
    }

    public int getMapConverListNum(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return 0;
        }
        Integer num = mapConverListNums.get(groupId);
        return num == null ? 0 : num;
    }

    /**
     * 所有未屏蔽会话的未读数之和
     */
    public int getAllUnreadNums() {
        int total = 0;
        for (Map.Entry<String, Integer> entry : mapConverListNums.entrySet()) {
            XConversation conversation = mapGroupList.get(entry.getKey());
            if (conversation != null && conversation.getIsShield() == 1) {
                continue;
            }
            total += entry.getValue();
        }
        return total;
    }

    //======================= events =======================

    /**
     * 新建或变化的消息（发出的、收到的）：更新会话缓存和当前聊天的消息列表，
     * 通知订阅该会话的监听（自己发的走 sendOutMessage，其余走 newMessageComing）和会话列表。
     */
    public void fireMessageChangeListener(XMessage message) {
        if (message == null) {
            return;
        }
        putMapGroupList(message);
        boolean self = message.isSelf(PreferenceCache.getIMUid());
        List<IMMessageListener> listeners = getListeners(message.getGroupId());
        if (!listeners.isEmpty()) {
            addToOpenChat(message);
        }
        for (IMMessageListener listener : listeners) {
            if (self) {
                listener.sendOutMessage(0, message);
            } else {
                listener.newMessageComing(0, message);
            }
        }
        conversationListChangeListener();
    }

    /**
     * 已有消息变化（如撤回且不是会话最后一条）：只通知聊天界面
     */
    public void fireMsgComingListener(XMessage message) {
        if (message == null) {
            return;
        }
        replaceInOpenChat(message);
        for (IMMessageListener listener : getListeners(message.getGroupId())) {
            listener.newMessageComing(0, message);
        }
    }

    /**
     * 会话的最后一条消息变化（撤回、保存的通知消息）：更新会话缓存，通知聊天界面和会话列表
     */
    public void fireNoticeMessageChangeListener(XMessage lastMessage) {
        if (lastMessage == null) {
            return;
        }
        putMapGroupList(lastMessage);
        List<IMMessageListener> listeners = getListeners(lastMessage.getGroupId());
        if (!listeners.isEmpty()) {
            addToOpenChat(lastMessage);
        }
        for (IMMessageListener listener : listeners) {
            listener.newMessageComing(0, lastMessage);
        }
        conversationListChangeListener();
    }

    /**
     * 会话变化（如未读数减少），conversation 不为空时同时更新缓存
     */
    public void fireConvUpdateListener(XConversation conversation) {
        if (conversation != null && !TextUtils.isEmpty(conversation.getGroupId())) {
            mapGroupList.put(conversation.getGroupId(), conversation);
        }
        conversationListChangeListener();
    }

    public void conversationListChangeListener() {
        IConversationListener listener = conversationListener;
        if (listener != null) {
            try {
                listener.onCoversationUpdate();
            } catch (Exception e) {
                Logger.e("conversationListChangeListener error", e);
            }
        }
    }

    public void fireOfflineAlertMessage(List<XConversation> conversations) {
        GlobalListener listener = globalListener;
        if (listener != null) {
            listener.onOffLineMessageAlert(conversations);
        }
    }

    public void fireOfflineMsgs(List<XMessage> msgs) {
        GlobalListener listener = globalListener;
        if (listener != null && msgs != null) {
            listener.onOffLineMsgs(msgs);
        }
    }

    public void updateChatOnNetChanged() {
        INetChangeListener listener = netChangeListener;
        if (listener != null) {
            listener.NetChangeUpdate();
        }
    }

    /**
     * 用消息刷新缓存中的会话（最后一条消息、状态、时间、seq）；隐藏消息不影响会话
     */
    public void putMapGroupList(XMessage message) {
        if (message == null || TextUtils.isEmpty(message.getGroupId()) || SenderUtil.isMessageHidden(message)) {
            return;
        }
        if (mapGroupList.isEmpty()) {
            // 缓存要么为空要么完整（getListGroupFromLocal 只在为空时从数据库加载）
            getGroupListUpdateConversation();
        }
        String groupId = message.getGroupId();
        XConversation con = mapGroupList.get(groupId);
        if (con == null) {
            con = XConversationDao.get(groupId);
        }
        if (con == null) {
            con = new XConversation();
            con.setGroupId(groupId);
            con.setGroupType(message.getGroupType());
        }
        long uid = PreferenceCache.getIMUid();
        boolean self = message.isSelf(uid);
        // 较旧的消息（非会话最后一条）不改变会话的最后一条消息
        boolean isLast = TextUtils.isEmpty(con.getLastMessageID())
                || TextUtils.equals(con.getLastMessageID(), message.getMsgId())
                || message.getSendTime() >= con.getSendTime();
        if (isLast) {
            con.setLastMessageID(message.getMsgId());
            con.setLastMessage(message.getMsgBody());
            con.setMsgType(message.getMsgType());
            con.setStatus(message.getStatus());
            con.setSenderId(message.getSenderId());
            con.setSenderName(message.getSenderName());
            con.setSenderRemark(message.getSenderRemark());
            con.setSendTime(message.getSendTime());
            con.setDraftTime(message.getSendTime());
            con.setExtra(message.getExtra());
            con.setNoticeExtra(message.getJsonExtra());
            con.setIsDel(0);
        }
        if (message.getMsgSeqId() != 0) {
            if (message.getMsgSeqId() > con.getMaxSeq()) {
                con.setMaxSeq(message.getMsgSeqId());
            }
            if (self) {
                if (message.getMsgSeqId() > con.getReadSeq()) {
                    con.setReadSeq(message.getMsgSeqId());
                }
            } else if (message.getMsgSeqId() > con.getReceiveSeq()) {
                con.setReceiveSeq(message.getMsgSeqId());
            }
        }
        if (XMessage.isAltYou(message.getAltUidStr(), uid)) {
            con.setAltYou(1);
        }
        mapGroupList.put(groupId, con);
    }

    /**
     * 会话列表同步后从数据库重新加载会话缓存
     */
    public void getGroupListUpdateConversation() {
        List<XConversation> conversations = XConversationDao.getAll();
        if (conversations == null) {
            return;
        }
        for (XConversation conversation : conversations) {
            if (!TextUtils.isEmpty(conversation.getGroupId())) {
                mapGroupList.put(conversation.getGroupId(), conversation);
            }
        }
    }

    //======================= helpers =======================

    private List<IMMessageListener> getListeners(String groupId) {
        List<IMMessageListener> result = new ArrayList<IMMessageListener>();
        if (TextUtils.isEmpty(groupId)) {
            return result;
        }
        for (IMMessageListener listener : msgChangeListeners) {
            if (TextUtils.equals(groupId, listener.getGroupId())) {
                result.add(listener);
            }
        }
        return result;
    }

    /**
     * 当前打开的聊天：按 msgId 替换或追加，再按时间排序
     */
    private void addToOpenChat(XMessage message) {
        // 没有 msgId 的（如 createEmptyGroup 的占位消息）不是真实消息
        if (TextUtils.isEmpty(message.getMsgId()) || message.isDelete() || SenderUtil.isMessageHidden(message)) {
            return;
        }
        if (!replaceInOpenChat(message)) {
            messages.add(message);
            DataBeanUtils.sortMessageListByTime(messages);
        }
    }

    private boolean replaceInOpenChat(XMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            XMessage item = messages.get(i);
            if (item == message) {
                return true;
            }
            if (TextUtils.equals(item.getMsgId(), message.getMsgId())) {
                messages.set(i, message);
                return true;
            }
        }
        return false;
    }
}
