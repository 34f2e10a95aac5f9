/*
 * Part of the stand-in for the IM back end (not reachable here): the chat data it keeps in memory and
 * the rules that change and query it. A conversation ("group") holds its messages, numbered by server
 * sequence ids from 1, and per member the received and read positions, pin time and shield flag; read
 * reports are kept per message; notices (revokes) wait per user until that user acks them.
 */
package server.im;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.protobuf.ProtoIM.ImGroupMsg;
import com.cyroza.im.protobuf.ProtoIM.ImMsg;
import com.cyroza.im.protobuf.ProtoIM.IssueRevokeMsg;
import com.cyroza.im.protobuf.ProtoIM.MsgReader;
import com.cyroza.im.protobuf.ProtoIM.MsgUnReadNum;
import com.cyroza.im.protobuf.ProtoIM.MsgUnReader;
import com.cyroza.im.protobuf.ProtoIM.NoticeMsg;
import com.cyroza.im.protobuf.ProtoIM.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongFunction;

class ImData {
    /** How many of a conversation's newest unreceived messages the conversation list carries; the client
     * pulls older ones page by page (ImBusiness.pullOfflineMsg). */
    static final int LIST_MESSAGES = 20;
    /** A message may be revoked this long after it was sent. */
    static final long REVOKE_MS = 2 * 60 * 1000;
    /** Results of a revoke: not the sender's message, too old. */
    static final int RESULT_REFUSED = -1;
    static final int RESULT_TOO_OLD = -6;
    /** Notice type of a revoke (IssueRevokeMsg), as the client reads it. */
    static final int NOTICE_REVOKE = 209;
    /** Message type of a revoked message, as the client shows it. */
    static final int MSG_REVOKED = 209;

    static final class Member {
        long readSeq;
        long receiveSeq;
        long stickie;
        int shield;
        /** server time of the last change this member should see in the conversation list */
        long changed;
    }

    static final class Group {
        final String id;
        final int type;
        final String name;
        final List<ImMsg> msgs = new ArrayList<>();
        final Map<Long, Member> members = new LinkedHashMap<>();
        /** message id -> members who reported reading it */
        final Map<String, Set<Long>> readers = new HashMap<>();

        Group(String id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        ImMsg msg(String msgId) {
            for (ImMsg m : msgs) {
                if (m.getMsgId().equals(msgId)) {
                    return m;
                }
            }
            return null;
        }
    }

    private static final class Notice {
        final long time;
        final NoticeMsg msg;

        Notice(long time, NoticeMsg msg) {
            this.time = time;
            this.msg = msg;
        }
    }

    /** uid -> display name (the gateway's user data) */
    private final LongFunction<String> names;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** uid -> notices not yet acked, oldest first */
    private final Map<Long, List<Notice>> notices = new HashMap<>();

    ImData(LongFunction<String> names) {
        this.names = names;
    }

    synchronized void reset() {
        groups.clear();
        notices.clear();
    }

    /** A single chat's id names its two members, "<smaller uid>_<larger uid>" (XMessage.setGroupId(long, long)). */
    static List<Long> singleChatMembers(String groupId) {
        String[] parts = groupId.split("_");
        List<Long> uids = new ArrayList<>();
        if (parts.length == 2) {
            try {
                uids.add(Long.parseLong(parts[0]));
                uids.add(Long.parseLong(parts[1]));
            } catch (NumberFormatException e) {
                uids.clear();
            }
        }
        return uids;
    }

    /** The group, made on first use: a single chat's members come from its id, another group's from the first message. */
    private Group group(String id, int type, String name, long uid, List<Long> receivers) {
        Group g = groups.get(id);
        if (g == null && !id.isEmpty()) {
            List<Long> members = singleChatMembers(id);
            if (members.isEmpty()) {
                members.add(uid);
                members.addAll(receivers);
            }
            if (!members.contains(uid)) {
                return null;
            }
            g = new Group(id, type, name);
            for (long m : members) {
                g.members.put(m, new Member());
            }
            groups.put(id, g);
        }
        return g;
    }

    private Member member(long uid, String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.members.get(uid);
    }

    /** Stores a message from uid with the next sequence id and the server time; null when uid may not post there. */
    synchronized ImMsg post(long uid, ImMsg msg) {
        Group g = group(msg.getGroupId(), msg.getGroupType(), msg.getGroupName(), uid, msg.getReceiveUidsList());
        if (g == null || !g.members.containsKey(uid)) {
            return null;
        }
        // server times of one conversation strictly increase, so ordering by time keeps the sequence order
        long now = Math.max(System.currentTimeMillis(), g.msgs.isEmpty() ? 0 : g.msgs.get(g.msgs.size() - 1).getSendTime() + 1);
        long seq = g.msgs.size() + 1;
        // a sender that gives no name (a client without the SDK) is named from the user data
        ImMsg stored = msg.toBuilder().setFromUid(uid).setMsgSeqId(seq).setSendTime(now)
                .setFromName(msg.getFromName().isEmpty() ? names.apply(uid) : msg.getFromName())
                .setUnReadNum(g.members.size() - 1).build();
        g.msgs.add(stored);
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            e.getValue().changed = now;
            if (e.getKey() == uid) {
                e.getValue().receiveSeq = seq;
                e.getValue().readSeq = seq;
            }
        }
        return stored;
    }

    /** The message uid already sent with this id, or null. */
    synchronized ImMsg earlier(long uid, String groupId, String msgId) {
        Group g = groups.get(groupId);
        ImMsg msg = g == null ? null : g.msg(msgId);
        return msg != null && msg.getFromUid() == uid ? msg : null;
    }

    /** The members of a group other than uid. */
    synchronized List<Long> others(String groupId, long uid) {
        Group g = groups.get(groupId);
        List<Long> others = new ArrayList<>();
        if (g != null) {
            for (long m : g.members.keySet()) {
                if (m != uid) {
                    others.add(m);
                }
            }
        }
        return others;
    }

    /** A member received the group's messages up to seq. */
    synchronized boolean received(long uid, String groupId, long seq) {
        Member m = member(uid, groupId);
        if (m == null) {
            return false;
        }
        m.receiveSeq = Math.max(m.receiveSeq, Math.min(seq, groups.get(groupId).msgs.size()));
        return true;
    }

    /** A user acked a notice: it is no longer offered. */
    synchronized boolean noticeAcked(long uid, String noticeId) {
        List<Notice> list = notices.get(uid);
        return list != null && list.removeIf(n -> n.msg.getMsgId().equals(noticeId));
    }

    /** A member read the group's messages up to seq. */
    synchronized boolean read(long uid, String groupId, long seq) {
        Member m = member(uid, groupId);
        if (m == null) {
            return false;
        }
        m.readSeq = Math.max(m.readSeq, Math.min(seq, groups.get(groupId).msgs.size()));
        m.receiveSeq = Math.max(m.receiveSeq, m.readSeq);
        m.changed = System.currentTimeMillis();
        return true;
    }

    /** reader read message msgId; returns its sender, to be told, or 0 when there is nothing to record. */
    synchronized long readReport(long reader, String groupId, String msgId) {
        Group g = groups.get(groupId);
        ImMsg msg = g == null ? null : g.msg(msgId);
        if (msg == null || !g.members.containsKey(reader) || msg.getFromUid() == reader) {
            return 0;
        }
        return g.readers.computeIfAbsent(msgId, k -> new LinkedHashSet<>()).add(reader) ? msg.getFromUid() : 0;
    }

    /** For each message: how many members other than its sender have not reported reading it. */
    synchronized UserData unreadCounts(long uid, String groupId, List<String> msgIds) {
        UserData.Builder b = UserData.newBuilder();
        Group g = groups.get(groupId);
        for (String msgId : msgIds) {
            ImMsg msg = g == null ? null : g.msg(msgId);
            if (msg != null && g.members.containsKey(uid)) {
                int unread = g.members.size() - 1 - g.readers.getOrDefault(msgId, Collections.emptySet()).size();
                b.addUnReadNum(MsgUnReadNum.newBuilder().setUid(uid).setGroupId(groupId)
                        .setMsgId(msgId).setUnReadNum(unread).setExtra(""));
            }
        }
        return b.build();
    }

    /** Who has and who has not read a message (its sender left out). */
    synchronized UserData readers(long uid, String groupId, String msgId) {
        UserData.Builder b = UserData.newBuilder();
        Group g = groups.get(groupId);
        ImMsg msg = g == null ? null : g.msg(msgId);
        if (msg != null && g.members.containsKey(uid)) {
            Set<Long> read = g.readers.getOrDefault(msgId, Collections.emptySet());
            for (long m : g.members.keySet()) {
                if (m == msg.getFromUid()) {
                    continue;
                }
                if (read.contains(m)) {
                    b.addReaders(MsgReader.newBuilder().setGroupId(groupId).setMsgId(msgId).setReadUid(m)
                            .setReadName(names.apply(m)).setExtra(""));
                } else {
                    b.addUnReaders(MsgUnReader.newBuilder().setGroupId(groupId).setMsgId(msgId).setUnReadUid(m)
                            .setUnReadName(names.apply(m)).setExtra(""));
                }
            }
        }
        return b.build();
    }

    /** The group as uid sees it; with its newest messages uid has not received yet when withMessages. */
    private ImGroupMsg groupMsg(long uid, Group g, boolean withMessages) {
        Member m = g.members.get(uid);
        String title = g.name;
        List<Long> pair = singleChatMembers(g.id);
        if (pair.size() == 2) {
            // a single chat is titled by the other member
            title = names.apply(pair.get(0) == uid ? pair.get(1) : pair.get(0));
        }
        ImGroupMsg.Builder b = ImGroupMsg.newBuilder().setGroupId(g.id).setGroupType(g.type).setGroupName(title)
                .setSeqId(g.msgs.size()).setInitSeqId(0).setReadSeqId(m.readSeq).setReceiveSeqId(m.receiveSeq)
                .setIsQuit(false).setStickies(m.stickie).setIsMsgBlocked(m.shield).setExtra("");
        if (withMessages) {
            for (long seq = Math.max(m.receiveSeq, g.msgs.size() - LIST_MESSAGES) + 1; seq <= g.msgs.size(); seq++) {
                b.addMsg(g.msgs.get((int) seq - 1));
            }
        }
        return b.build();
    }

    /** uid's conversations that changed at or after since, and the server time to ask from next time. */
    synchronized UserData conversations(long uid, long since) {
        long now = System.currentTimeMillis();
        UserData.Builder b = UserData.newBuilder();
        for (Group g : groups.values()) {
            Member m = g.members.get(uid);
            if (m != null && m.changed >= since) {
                b.addGroup(groupMsg(uid, g, true));
            }
        }
        return b.setExtra(JSON.toJSONString(Collections.singletonMap("time", now))).build();
    }

    /** One conversation of uid, without messages (empty when uid is not in it). */
    synchronized UserData conversation(long uid, String groupId) {
        Group g = groups.get(groupId);
        UserData.Builder b = UserData.newBuilder();
        if (g != null && g.members.containsKey(uid)) {
            b.addGroup(groupMsg(uid, g, false));
        }
        return b.build();
    }

    /** Up to size messages of a conversation of uid, the newest with sequence id maxSeq or lower, oldest first. */
    synchronized UserData page(long uid, String groupId, long maxSeq, int size) {
        UserData.Builder b = UserData.newBuilder();
        Group g = groups.get(groupId);
        if (g != null && g.members.containsKey(uid)) {
            long top = Math.min(maxSeq, g.msgs.size());
            for (long seq = Math.max(1, top - size + 1); seq <= top; seq++) {
                b.addMsg(g.msgs.get((int) seq - 1));
            }
        }
        return b.build();
    }

    /** Up to pageSize of uid's unacked notices older than before (0: the newest), newest first. */
    synchronized UserData notices(long uid, long before, int pageSize) {
        List<Notice> older = new ArrayList<>();
        for (Notice n : notices.getOrDefault(uid, Collections.emptyList())) {
            if (before <= 0 || n.time < before) {
                older.add(0, n);
            }
        }
        UserData.Builder b = UserData.newBuilder();
        for (int i = 0; i < Math.min(pageSize, older.size()); i++) {
            b.addNoticeMsg(older.get(i).msg);
        }
        return b.setExtra(JSON.toJSONString(Collections.singletonMap("hasNextPage", older.size() > pageSize ? 1 : 0))).build();
    }

    /**
     * The sender takes back a message: it becomes a revoked message (type 209, no body) and every other member
     * gets a revoke notice, held until acked. Returns the result; the notice goes to out.
     */
    synchronized int revoke(long uid, String nickName, String groupId, String msgId, List<NoticeMsg> out) {
        Group g = groups.get(groupId);
        ImMsg msg = g == null ? null : g.msg(msgId);
        if (msg == null || msg.getFromUid() != uid) {
            return RESULT_REFUSED;
        }
        long now = System.currentTimeMillis();
        if (now - msg.getSendTime() > REVOKE_MS) {
            return RESULT_TOO_OLD;
        }
        g.msgs.set((int) msg.getMsgSeqId() - 1, msg.toBuilder().setMsgType(MSG_REVOKED).setMsgBody("").build());
        NoticeMsg notice = NoticeMsg.newBuilder().setMsgId(UUID.randomUUID().toString()).setNoticeType(NOTICE_REVOKE)
                .setIssueRevoke(IssueRevokeMsg.newBuilder().setGroupId(groupId).setUid(uid).setNickName(nickName)
                        .setMsgId(msgId).setExtra("").setOptTime(now)).build();
        for (long m : g.members.keySet()) {
            if (m != uid) {
                notices.computeIfAbsent(m, k -> new ArrayList<>()).add(new Notice(now, notice));
                g.members.get(m).changed = now;
            }
        }
        out.add(notice);
        return 0;
    }

    /** Pins (stickie) or unpins a conversation for uid; false when uid is not in it. */
    synchronized boolean pin(long uid, String groupId, boolean pinned) {
        Member m = ownMember(uid, groupId);
        if (m == null) {
            return false;
        }
        m.stickie = pinned ? System.currentTimeMillis() : 0;
        m.changed = System.currentTimeMillis();
        return true;
    }

    synchronized boolean shield(long uid, String groupId, int shield) {
        Member m = ownMember(uid, groupId);
        if (m == null) {
            return false;
        }
        m.shield = shield;
        m.changed = System.currentTimeMillis();
        return true;
    }

    /** uid's pin time (0: not pinned) or shield flag per conversation, for the conversations uid is in. */
    synchronized List<Map<String, Object>> settings(long uid, List<String> groupIds, boolean pins) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String groupId : groupIds) {
            Member m = member(uid, groupId);
            if (m != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("groupId", groupId);
                if (pins) {
                    row.put("stickieTime", m.stickie);
                } else {
                    row.put("isShield", m.shield);
                }
                list.add(row);
            }
        }
        return list;
    }

    /** The member entry of uid, making a single chat of uid that has no message yet. */
    private Member ownMember(long uid, String groupId) {
        Group g = groups.get(groupId);
        if (g == null && singleChatMembers(groupId).contains(uid)) {
            g = group(groupId, 1, "", uid, Collections.emptyList());
        }
        return g == null ? null : g.members.get(uid);
    }
}
