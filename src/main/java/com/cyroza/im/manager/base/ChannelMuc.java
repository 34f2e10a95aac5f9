package com.cyroza.im.manager.base;

import android.text.TextUtils;

import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.model.channebean.ChannelSpecialMsg;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.PreferenceCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 频道的内存状态和监听中心：频道列表缓存（只在内存中），频道通知、频道消息、频道列表和实时消息监听。
 */
public class ChannelMuc {

    /**
     * getChannelUnreadCount 的类型：普通未读消息数
     */
    private static final int UNREAD_TYPE_MESSAGE = 0;
    /**
     * getChannelUnreadCount 的类型：未读特殊消息数
     */
    private static final int UNREAD_TYPE_SPECIAL = 1;

    private static volatile ChannelMuc instance;

    /**
     * 频道缓存，键为 channelId
     */
    public final Map<String, ChannelInfo> mapChannelList = new ConcurrentHashMap<String, ChannelInfo>();

    private final List<IChannelNoticeListener> channelNoticeListeners = new CopyOnWriteArrayList<IChannelNoticeListener>();
    private final List<IMMessageListener> channelMsgListeners = new CopyOnWriteArrayList<IMMessageListener>();
    private volatile IConversationListener channelListListener;
    private volatile IMMessageListener channelTimelyMsgListener;

    private ChannelMuc() {
    }

    public static ChannelMuc getInstance() {
        if (instance == null) {
            synchronized (ChannelMuc.class) {
                if (instance == null) {
                    instance = new ChannelMuc();
                }
            }
        }
        return instance;
    }

    //======================= notice listeners =======================

    public void setChannelNoticeListener(IChannelNoticeListener listener) {
        if (listener != null && !channelNoticeListeners.contains(listener)) {
            channelNoticeListeners.add(listener);
        }
    }

    public void removeChannelNoticeListener(IChannelNoticeListener listener) {
        channelNoticeListeners.remove(listener);
    }

    public void fireChannelNoticeListener(ChannelMsgNotify notify) {
        if (notify == null) {
            return;
        }
        for (IChannelNoticeListener listener : channelNoticeListeners) {
            listener.onChannelNotice(notify);
        }
    }

    //======================= message listeners =======================

    public void setChannelMsgListener(IMMessageListener listener) {
        if (listener != null && !channelMsgListeners.contains(listener)) {
            channelMsgListeners.add(listener);
        }
    }

    public void removeChannelMsgListener(IMMessageListener listener) {
        channelMsgListeners.remove(listener);
    }

    /**
     * @return 订阅该频道（getGroupId() 为 channelId）的消息监听，没有时为 null
     */
    public IMMessageListener getChannelIMMessageListener(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        for (IMMessageListener listener : channelMsgListeners) {
            if (TextUtils.equals(channelId, listener.getGroupId())) {
                return listener;
            }
        }
        return null;
    }

    //======================= channel list =======================

    public void setChannelListListener(IConversationListener listener) {
        this.channelListListener = listener;
    }

    public void removeChannelListListener() {
        this.channelListListener = null;
    }

    public void fireChannelListListener() {
        IConversationListener listener = channelListListener;
        if (listener != null) {
            try {
                listener.onCoversationUpdate();
            } catch (Exception e) {
                Logger.e("fireChannelListListener error", e);
            }
        }
    }

    //======================= timely messages =======================

    public void setChannelTimelyMsgListener(IMMessageListener listener) {
        this.channelTimelyMsgListener = listener;
    }

    public void removeChannelTimelyMsgListener() {
        this.channelTimelyMsgListener = null;
    }

    public void fireChannelTimelyMsgListener(ChannelMessage message) {
        IMMessageListener listener = channelTimelyMsgListener;
        if (listener == null || message == null) {
            return;
        }
        if (message.isSelf(PreferenceCache.getIMUid())) {
            listener.sendOutMessage(0, message);
        } else {
            listener.newMessageComing(0, message);
        }
    }

    //======================= counters =======================

    /**
     * @param type      UNREAD_TYPE_MESSAGE 未读消息数（最新 seq - 已读 seq），UNREAD_TYPE_SPECIAL 未读特殊消息数
     * @param channelId 频道 id，为空时统计所有频道
     */
    public long getChannelUnreadCount(int type, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            long total = 0;
            for (ChannelInfo info : mapChannelList.values()) {
                total += getUnreadCount(type, info);
            }
            return total;
        }
        return getUnreadCount(type, mapChannelList.get(channelId));
    }

    private long getUnreadCount(int type, ChannelInfo info) {
        if (info == null) {
            return 0;
        }
        if (type == UNREAD_TYPE_SPECIAL) {
            return Math.max(0, info.getSepcialMsgCount());
        }
        return Math.max(0, info.getMaxSeqId() - info.getReadSeqId());
    }

    /**
     * 特殊消息之后的未读消息数：频道最新 seq 与特殊消息 seq 之差（不超过未读消息数）
     */
    public long getChannelUnreadCountBySpecialMsg(String channelId, ChannelSpecialMsg specialMsg) {
        ChannelInfo info = TextUtils.isEmpty(channelId) ? null : mapChannelList.get(channelId);
        if (info == null || specialMsg == null) {
            return 0;
        }
        long afterSpecial = info.getMaxSeqId() - specialMsg.getMsgSeqId();
        long unread = info.getMaxSeqId() - info.getReadSeqId();
        return Math.max(0, Math.min(afterSpecial, unread));
    }

    /**
     * 频道最后一条消息与该消息的时序差
     */
    public long getLastMessageCount(ChannelMessage message) {
        if (message == null || TextUtils.isEmpty(message.getChannelId())) {
            return 0;
        }
        ChannelInfo info = mapChannelList.get(message.getChannelId());
        if (info == null) {
            return 0;
        }
        return Math.max(0, info.getMaxSeqId() - message.getMsgSeqId());
    }
}
