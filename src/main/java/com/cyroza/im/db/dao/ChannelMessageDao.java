/*
 * Static helpers over the ChannelMessage table of the currently open user database. Each call
 * fetches its Dao through DatabaseHelper.getDao, so before changeDb every call hits the
 * SQLException path: readers then return null or an empty list, and saveOrUpdate returns -1. Rows
 * are matched by the msgId string, not by the integer id. status -1 marks a message still sending
 * and -2 a failed one. msgType 6 marks a file message, and attachStatus holds ProgressState
 * ordinals.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Local channel messages. The table holds the channel messages not (yet) sent successfully and the
 * file messages being transferred; channel history itself comes from the server.
 */
public class ChannelMessageDao {

    /**
     * Saves the message, or updates the stored row with the same msgId.
     *
     * @return -1 error, 0 nothing written, 1 saved, 2 updated
     */
    public static int saveOrUpdate(ChannelMessage message) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            // Only the first row with this msgId is looked at; if several rows share the msgId,
            // the others are not touched.
            ChannelMessage dbBean = dao.queryBuilder().where().eq("msgId", message.getMsgId()).queryForFirst();
            if (dbBean == null) {
                // create returns the number of rows inserted, so 0 here means the insert wrote
                // nothing without throwing.
                return dao.create(message) > 0 ? 1 : 0;
            }
            // Copying the stored row's id into the caller's object makes update, which matches by
            // id, rewrite that row instead of missing it; the caller's message is changed by this.
            message.setId(dbBean.getId());
            return dao.update(message) > 0 ? 2 : 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void deleteMessage(String msgId) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            DeleteBuilder<ChannelMessage, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes every row with this msgId. A msgId with no row deletes nothing and raises no
            // error.
            deleteBuilder.where().eq("msgId", msgId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ChannelMessage getChannelMessageByMsgId(String msgId) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            return dao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ChannelMessage getMessageByMsgId(String msgId) {
        return getChannelMessageByMsgId(msgId);
    }

    /**
     * Not deleted messages of a channel with minSendTime <= sendTime <= maxSendTime, oldest first.
     */
    public static List<ChannelMessage> getChannelMessageByTime(String channelId, long maxSendTime, long minSendTime) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            // Both bounds are inclusive: min 1000 and max 2000 keep sendTime 1000 and 2000. If min
            // is greater than max, the list is empty.
            return dao.queryBuilder().orderBy("sendTime", true).where().eq("channelId", channelId)
                    .and().le("sendTime", maxSendTime).and().ge("sendTime", minSendTime)
                    .and().eq("isDelete", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * File messages (type 6) whose attachStatus is one of attachStatus, the ones sent by uid first.
     */
    public static List<ChannelMessage> getInTransmitFileMessageListByAttachStatus(long uid, List<Integer> attachStatus) {
        List<ChannelMessage> ret = new ArrayList<>();
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            // The SQL sorts by sendTime, and the loop keeps that order inside each group. Own
            // messages at 5 and 9 and others at 3 and 7 come out as 5, 9, 3, 7.
            List<ChannelMessage> tempList = dao.queryBuilder().orderBy("sendTime", true).where()
                    .eq("msgType", 6).and().eq("isDelete", false).and().in("attachStatus", attachStatus).query();
            List<ChannelMessage> others = new ArrayList<>();
            for (ChannelMessage bean : tempList) {
                if (bean.isSelf(uid)) {
                    ret.add(bean);
                } else {
                    others.add(bean);
                }
            }
            ret.addAll(others);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Own non-file messages with the given status, oldest first (status -1: the resend queue).
     */
    public static List<ChannelMessage> getMessageListByStatus(long uid, int status) {
        List<ChannelMessage> ret = new ArrayList<>();
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            List<ChannelMessage> tempList = dao.queryBuilder().orderBy("sendTime", true).where()
                    .eq("isDelete", false).and().eq("status", status).and().ne("msgType", 6).query();
            for (ChannelMessage bean : tempList) {
                if (bean.isSelf(uid)) {
                    ret.add(bean);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * At start-up: sending messages become failed (paused files stay), loading attachments failed.
     */
    public static void updateAllSendingMessageFailed() {
        try {
            final Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            // Both steps run in one transaction, so a failure in either rolls back the status
            // changes too.
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<ChannelMessage> sending = dao.queryBuilder().where().eq("status", -1).query();
                    for (ChannelMessage each : sending) {
                        // This test needs the message's type and attachStatus, so the rows are
                        // loaded and updated one by one rather than in a single UPDATE.
                        if (each.getMsgType() == 6 && each.getAttachStatus() == ProgressState.PAUSE.ordinal()) {
                            continue;
                        }
                        each.setStatus(-2);
                        dao.update(each);
                    }
                    // This step ignores status: every LOADING attachment becomes FAILED, in any
                    // direction and for any sender.
                    UpdateBuilder<ChannelMessage, Integer> updateBuilder = dao.updateBuilder();
                    updateBuilder.where().eq("attachStatus", ProgressState.LOADING.ordinal());
                    updateBuilder.updateColumnValue("attachStatus", ProgressState.FAILED.ordinal());
                    updateBuilder.update();
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Transfer progress of every message carrying the file attachId.
     */
    public static void updateAttachFileProgressVal(String attachId, int progress) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            UpdateBuilder<ChannelMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("attachId", attachId);
            // Progress is written to attachUpload, and every row with the same attachId is
            // updated, so several messages sharing one file show the same value.
            updateBuilder.updateColumnValue("attachUpload", progress);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateAttachFileStatus(String msgId, int status, int attachStatus) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            UpdateBuilder<ChannelMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("msgId", msgId);
            // Both columns are set in the same UPDATE, so status and attachStatus change together
            // for every row with this msgId.
            updateBuilder.updateColumnValue("status", status);
            updateBuilder.updateColumnValue("attachStatus", attachStatus);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateAttachStatus(String msgId, int attachStatus) {
        updateColumn(msgId, "attachStatus", attachStatus);
    }

    public static void updateAttachUrlByMsgId(String msgId, String attachUrl) {
        updateColumn(msgId, "attachUrl", attachUrl);
    }

    public static void updateMsgStatus(String msgId, int status) {
        updateColumn(msgId, "status", status);
    }

    /**
     * Marks the local copy of a channel message deleted.
     */
    public static void updateDeleteMessage(String channelId, String msgId) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            UpdateBuilder<ChannelMessage, Integer> updateBuilder = dao.updateBuilder();
            // Both channelId and msgId must match, so a msgId under another channel is left
            // unmarked.
            updateBuilder.where().eq("channelId", channelId).and().eq("msgId", msgId);
            updateBuilder.updateColumnValue("isDelete", true);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static void updateColumn(String msgId, String column, Object value) {
        try {
            Dao<ChannelMessage, Integer> dao = DatabaseHelper.getDao(ChannelMessage.class);
            UpdateBuilder<ChannelMessage, Integer> updateBuilder = dao.updateBuilder();
            // Every row with this msgId gets the value; an unknown msgId changes nothing and
            // raises no error.
            updateBuilder.where().eq("msgId", msgId);
            updateBuilder.updateColumnValue(column, value);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
