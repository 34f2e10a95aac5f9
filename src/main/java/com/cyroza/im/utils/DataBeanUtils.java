/*
 * Cleans message lists in place, with matching methods for XMessage and ChannelMessage. Entries
 * that share a msgId are removed, and the list is then sorted by send time, with sequence id
 * breaking ties. handleChannelMessageList runs the two channel steps in that order.
 */
package com.cyroza.im.utils;

import android.text.TextUtils;

import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息列表处理：按 msgId 去重（保留后出现的一条，即较新的数据）、按发送时间从旧到新排序。
 * 直接修改传入的列表。
 */
public class DataBeanUtils {

    /**
     * Oldest first by sendTime; equal send times are ordered by msgSeqId, so their order does not
     * depend on list position.
     */
    private static final Comparator<XMessage> MESSAGE_TIME_COMPARATOR = new Comparator<XMessage>() {
        @Override
        public int compare(XMessage o1, XMessage o2) {
            int result = compareLong(o1.getSendTime(), o2.getSendTime());
            return result != 0 ? result : compareLong(o1.getMsgSeqId(), o2.getMsgSeqId());
        }
    };

    private static final Comparator<ChannelMessage> CHANNEL_TIME_COMPARATOR = new Comparator<ChannelMessage>() {
        @Override
        public int compare(ChannelMessage o1, ChannelMessage o2) {
            int result = compareLong(o1.getSendTime(), o2.getSendTime());
            return result != 0 ? result : compareLong(o1.getMsgSeqId(), o2.getMsgSeqId());
        }
    };

    public static void removeRepeatMessage(List<XMessage> messages) {
        if (messages == null) {
            return;
        }
        Set<String> seen = new HashSet<String>();
        // Walking from the end keeps the last occurrence of each msgId, and remove(i) never shifts
        // an index still to be visited; ids [a, b, a] keep index 2's a and drop index 0.
        for (int i = messages.size() - 1; i >= 0; i--) {
            XMessage message = messages.get(i);
            // Null entries are dropped. An entry with an empty msgId is never counted as a
            // duplicate, so every such entry is kept.
            if (message == null || (!TextUtils.isEmpty(message.getMsgId()) && !seen.add(message.getMsgId()))) {
                messages.remove(i);
            }
        }
    }

    public static void sortMessageListByTime(List<XMessage> messages) {
        if (messages == null || messages.size() < 2) {
            return;
        }
        Collections.sort(messages, MESSAGE_TIME_COMPARATOR);
    }

    public static void removeRepeatChannelMessage(List<ChannelMessage> messages) {
        if (messages == null) {
            return;
        }
        Set<String> seen = new HashSet<String>();
        // Same backwards walk as removeRepeatMessage, so the last ChannelMessage with a given
        // msgId survives.
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChannelMessage message = messages.get(i);
            if (message == null || (!TextUtils.isEmpty(message.getMsgId()) && !seen.add(message.getMsgId()))) {
                messages.remove(i);
            }
        }
    }

    public static void sortChannelListByTime(List<ChannelMessage> messages) {
        if (messages == null || messages.size() < 2) {
            return;
        }
        Collections.sort(messages, CHANNEL_TIME_COMPARATOR);
    }

    /**
     * 处理频道消息列表：去重并按时间排序
     */
    public static void handleChannelMessageList(List<ChannelMessage> messages) {
        // Dedup runs before sorting, so "last occurrence wins" uses the caller's order, not time
        // order.
        removeRepeatChannelMessage(messages);
        sortChannelListByTime(messages);
    }

    /**
     * A three-way compare avoids the overflow that casting the difference of two longs to int
     * could cause.
     */
    private static int compareLong(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
