/*
 * Persists and queries chat message rows through ORMLite for the XMessage entity, using only
 * static methods that share no state between calls. Each method fetches the DAO from
 * DatabaseHelper, builds a query, update or delete keyed on columns such as msgId, groupId,
 * sendTime, msgSeqId and status, and runs it right away. Save methods merge an incoming message
 * into the row already stored under the same msgId. Read paths page, filter or count by group,
 * time, sequence or read status. SQLExceptions are caught and printed, and the method then returns
 * a fallback such as null, an empty list, 0 or -1. The status codes used throughout are listed in
 * the Javadoc of getDelayMessageListByStatus.
 */
package com.cyroza.im.db.dao;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds static helpers only; there are no fields. Rows are looked up by the msgId column, not by
 * the integer id, and that id is copied onto incoming objects so that Dao.update can target the
 * stored row.
 */
public class XMessageDao {


    /**
     * 保存或更新消息
     *
     * @param message
     * @return -1 执行失败, 0 不执行保存或更新, 1 保存成功, 2 更新成功
     */
    public static int saveOrUpdate(XMessage message) {
        try {
            // Every method fetches the DAO fresh from DatabaseHelper instead of caching it in this
            // class.
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Unlike the other save methods, this one matches on both msgId and groupId, so the
            // same msgId in two groups gives two separate rows here.
            XMessage dbBean = messageDao.queryBuilder().where().eq("msgId", message.getMsgId()).
                    and().eq("groupId", message.getGroupId()).queryForFirst();
            // 1保存
            if (dbBean == null) {
                // Dao.create returns the number of rows inserted, so a positive value maps to code
                // 1. For example, a new message gives create == 1 and the method returns 1.
                int create = messageDao.create(message);
                return create > 0 ? 1 : 0;
            } else {
                // Copying the stored primary key onto the incoming object makes update overwrite
                // the existing row rather than failing to find one. All columns come from the
                // incoming object, so local fields such as paths are replaced too.
                message.setId(dbBean.getId());
                int update = messageDao.update(message);
                return update > 0 ? 2 : 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, which gives the documented -1 failure code.
        return -1;
    }


    /**
     * 保存更新消息
     *
     * @param message
     */
    public static void saveOrUpdateMessaage(XMessage message) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Matches on msgId only, and queryForFirst takes just the first matching row if
            // several groups share the msgId.
            XMessage dbBean = messageDao.queryBuilder().where().eq("msgId", message.getMsgId()).queryForFirst();
            if (dbBean == null) {
                messageDao.create(message);
            } else {
                message.setId(dbBean.getId());
                // Local-only state (attachment read flag and delete flag) is carried over from the
                // stored row so that a re-delivered copy of the message doesn't reset it.
                message.setAttachIsRead(dbBean.getAttachIsRead());
                message.setDelete(dbBean.isDelete());
                // For each path, a non-empty incoming value is used and an empty one falls back to
                // the stored value. For example, incoming "" with stored "/a.jpg" keeps "/a.jpg".
                if (!TextUtils.isEmpty(message.getOriginalPath())) {
                    message.setOriginalPath(message.getOriginalPath());
                } else {
                    message.setOriginalPath(dbBean.getOriginalPath());
                }

                if (!TextUtils.isEmpty(message.getOriginalvideo())) {
                    message.setOriginalvideo(message.getOriginalvideo());
                } else {
                    message.setOriginalvideo(dbBean.getOriginalvideo());
                }

                // An incoming INIT attachment status means nothing new is known, so the stored
                // status (for example LOADING or SUCCESS) is kept rather than being reset to INIT.
                if (message.getAttachStatus() == ProgressState.INIT.ordinal()) {
                    message.setAttachStatus(dbBean.getAttachStatus());
                }

                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存或更新消息
     *
     * @param messages
     */
    public static void saveOrUpdateMessage(final List<XMessage> messages) {
        // Runs the whole batch in one transaction. ORMLite rolls it back if the callable throws,
        // so a failure partway through leaves none of the batch written.
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // The callable both writes rows and changes the caller's list: callers must pass a
            // modifiable list, because elements are removed through the iterator and appended with
            // addAll.
            TransactionManager.callInTransaction(DatabaseHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Stored rows whose incoming copy was dropped are collected here and appended
                    // only after the loop. Adding to messages during iteration would break the
                    // iterator.
                    List<XMessage> updatedMsg = new ArrayList<XMessage>();
                    Iterator<XMessage> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        XMessage message = iterator.next();
                        XMessage dbBean = messageDao.queryBuilder().where().eq("msgId", message.getMsgId()).queryForFirst();
                        if (dbBean == null) {
                            messageDao.create(message);
                        } else {
                            // When the stored row has msgType 209, the incoming copy is discarded
                            // and only the stored row is touched: status is set to 0 (success) and
                            // attachStatus to SUCCESS.
                            if(209 == dbBean.getMsgType()){
                                Logger.e("revoke msg update ");
                                dbBean.setStatus(0);
                                dbBean.setAttachStatus(ProgressState.SUCCESS.ordinal());

                                // Removing the incoming element and later appending dbBean
                                // replaces it in the caller's list and moves it to the end. For
                                // example, [a, b, c] where b's stored row has type 209 ends as [a,
                                // c, b-from-db].
                                iterator.remove();
                                messageDao.update(dbBean);
                                updatedMsg.add(dbBean);

                                // Skips the merge below, so none of the incoming fields of this
                                // message reach the database.
                                continue;
                            }

                            message.setId(dbBean.getId());
                            message.setAttachIsRead(dbBean.getAttachIsRead());
                            message.setDelete(dbBean.isDelete());
                            //update status
                            message.setStatus(dbBean.getStatus());
                            // Here the stored attach URL wins whenever it is non-empty. This is
                            // the opposite of the path fields below, where a non-empty incoming
                            // value wins.
                            if (!TextUtils.isEmpty(dbBean.getAttachUrl())) {
                                message.setAttachUrl(dbBean.getAttachUrl());
                            }
                            if (message.getAttachStatus() == ProgressState.INIT.ordinal()) {
                                message.setAttachStatus(dbBean.getAttachStatus());
                            }

                            if (!TextUtils.isEmpty(message.getOriginalPath())) {
                                message.setOriginalPath(message.getOriginalPath());
                            } else {
                                message.setOriginalPath(dbBean.getOriginalPath());
                            }

                            if (!TextUtils.isEmpty(message.getOriginalvideo())) {
                                message.setOriginalvideo(message.getOriginalvideo());
                            } else {
                                message.setOriginalvideo(dbBean.getOriginalvideo());
                            }
                            messageDao.update(message);
                        }
                    }
                    // Runs after iteration ends. An empty updatedMsg leaves the caller's list with
                    // only its in-place removals.
                    if (!updatedMsg.isEmpty()) {
                        messages.addAll(updatedMsg);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新消息
     *
     * @param message
     */
    public static void saveOrUpdateACKMessage(XMessage message) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Applies only to a message already stored locally. An acknowledgement for an unknown
            // msgId is ignored and no row is created.
            XMessage dbBean = messageDao.queryBuilder().where().eq("msgId", message.getMsgId()).queryForFirst();
            if (dbBean != null) {
                // Only the send time, server sequence id, status and unread count come from the
                // acknowledgement. All other stored columns stay as they are.
                dbBean.setSendTime(message.getSendTime());
                dbBean.setMsgSeqId(message.getMsgSeqId());
                dbBean.setStatus(message.getStatus());
                dbBean.setUnreadNum(message.getUnreadNum());
                messageDao.update(dbBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * 通过msgId获取消息
     *
     * @param msgId
     * @return
     */
    public static XMessage getMessageByMsgId(String msgId) {
        // Stays null both when no row has this msgId and when the query throws, so callers cannot
        // tell the two apart.
        XMessage ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            ret = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /***
     * 根据beginSeq获取前端需要加载的msgList
     * @param beginSeq
     * @return
     */
    public static List<XMessage> getListByTimeAndSize(String groupId, long beginSeq, long pageSize) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Loads one page of a group's history. The newest rows come first and are capped at
            // pageSize, then the list is reversed to oldest-first for display.
            QueryBuilder<XMessage, Integer> queryBuilder = messageDao.queryBuilder().orderBy("sendTime", false);
            queryBuilder.limit(pageSize).offset(0L);
            // A beginSeq of 0 or less means no upper bound (load the latest page). Otherwise only
            // rows with sendTime strictly below beginSeq are included. For example, sendTimes
            // 10..50, beginSeq 40 and pageSize 2 query [30, 20] and return [20, 30].
            if (beginSeq > 0)
                queryBuilder.where().eq("groupId", groupId).and().lt("sendTime", beginSeq);
            else
                queryBuilder.where().eq("groupId", groupId);
            ret = queryBuilder.query();
            // Reverses the list in place. The descending sort before this is needed so that the
            // limit keeps the newest rows rather than the oldest.
            Collections.reverse(ret);
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure an empty list is returned instead of null.
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }

    /***
     * 根据beginSeq获取前端需要加载的msgList 有过滤的消息
     * @param beginSeq
     * @return
     */
    public static List<XMessage> getListByTimeAndSize2(String groupId, long beginSeq, long pageSize) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Same paging as getListByTimeAndSize, but hidden and deleted rows are filtered in SQL
            // before the limit. A page can therefore hold up to pageSize visible messages rather
            // than fewer.
            QueryBuilder<XMessage, Integer> queryBuilder = messageDao.queryBuilder().orderBy("sendTime", false);
            queryBuilder.limit(pageSize).offset(0L);
            if (beginSeq > 0)
                queryBuilder.where().eq("groupId", groupId).and().lt("sendTime", beginSeq).and().eq("whetherHide", 0).and().eq("isDelete", false);
            else
                queryBuilder.where().eq("groupId", groupId).and().eq("whetherHide", 0).and().eq("isDelete", false);
            ret = queryBuilder.query();
            Collections.reverse(ret);
        } catch (SQLException e) {
            e.printStackTrace();
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }


    /***
     * 获取beginSeq与endSeq之间已删除或隐藏的消息
     * @param beginSeq
     * @param endSeq
     * @return
     */
    public static List<XMessage> getHiddenAndDelMsgByGrp(String groupId, long beginSeq, long endSeq) {
        List<XMessage> ret = new ArrayList<XMessage>();
        List<XMessage> tempList;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Selects by msgSeqId in the half-open range endSeq <= msgSeqId < beginSeq. For
            // example, beginSeq 100 and endSeq 90 cover sequences 90 to 99. Results stay
            // newest-first by sendTime and are not reversed.
            tempList = messageDao.queryBuilder().orderBy("sendTime", false).
                    where().eq("groupId", groupId).and().lt("msgSeqId", beginSeq).and().ge("msgSeqId", endSeq).query();
            if (tempList != null && !tempList.isEmpty()) {
                for (XMessage bean : tempList) {
                    // 0显示消息 1隐藏消息
                    if (bean.isDelete() || (bean.getWhetherHide() == 1)) {
                        ret.add(bean);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /***
     * 根据倒序时beginTime与endTime获取消息列表
     * @param beginTime
     * @param endTime
     * @return
     */
    public static List<XMessage> getListByBeginTimeAndEndTime(String groupId, long beginTime, long endTime) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Includes hidden and deleted rows. The result is returned in ascending sendTime order
            // after the reverse below.
            QueryBuilder<XMessage, Integer> queryBuilder = messageDao.queryBuilder().orderBy("sendTime", false);
            // A beginTime of 0 or less drops the upper bound, which leaves every row of the group
            // with sendTime >= endTime.
            if (beginTime > 0)
                queryBuilder.where().lt("sendTime", beginTime).and().ge("sendTime", endTime).and().eq("groupId", groupId);
            else
                queryBuilder.where().ge("sendTime", endTime).and().eq("groupId", groupId);
            ret = queryBuilder.query();
            Collections.reverse(ret);
        } catch (SQLException e) {
            e.printStackTrace();
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }

    /***
     * 根据倒序时beginSeq与endSeq获取消息列表
     * @param beginSeq
     * @param endSeq
     * @return
     */
    public static List<XMessage> getListByBeginSeqAndEndSeq(String groupId, long beginSeq, long endSeq) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            QueryBuilder<XMessage, Integer> queryBuilder = messageDao.queryBuilder().orderBy("sendTime", false);
            // Filters on msgSeqId (endSeq <= msgSeqId < beginSeq) but sorts by sendTime. There is
            // no open-ended case, so a beginSeq of 0 or less matches only rows with a sequence
            // below it.
            queryBuilder.where().lt("msgSeqId", beginSeq).and().ge("msgSeqId", endSeq).and().eq("groupId", groupId);
            ret = queryBuilder.query();
            Collections.reverse(ret);
        } catch (SQLException e) {
            e.printStackTrace();
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }

    /**
     * 更新消息附件的已读标识
     *
     * @param msgId
     * @param isRead
     */
    public static void updateMessageAttachIsRead(final String groupId,final String msgId, final boolean isRead) {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // The lookup is by msgId alone, and only the first matching row is changed. groupId
            // does not take part in the query.
            XMessage message = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (message != null) {
                message.setAttachIsRead(isRead);
                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateMessageAttachStatus(String msgId, int status) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // An UpdateBuilder writes the column in SQL without loading the entity, so every row
            // with this msgId is changed, not just the first one.
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();
            updateBuilder.where().eq("msgId", msgId);
            updateBuilder.updateColumnValue("attachStatus", status);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新消息状态和附件状态
     */
    public static void updateMsgStatusAndAttachFileStatus(String msgId, final int status, final int attachStatus) {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();
            updateBuilder.where().eq("msgId", msgId);
            updateBuilder.updateColumnValue("status", status);
            updateBuilder.updateColumnValue("attachStatus", attachStatus);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息类型
     *
     * @param msgId
     * @param msgType
     */
    public static void updateMessageType(String msgId, int msgType) {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Loads, changes and saves the whole entity, so any other column changed elsewhere
            // between the read and the write is overwritten with the values read here.
            XMessage message = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (message != null) {
                message.setMsgType(msgType);
                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateMessageAttachUpload(String msgId, int progress) {
        Logger.e("updateMessageAttachUpload msgId="+msgId+" progress="+progress );
        // A progress of 0 is logged and then dropped, so this method never writes 0 into
        // attachUpload.
        if (progress == 0) return;
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            XMessage message = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (message != null) {
                message.setAttachUpload(progress);
                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string is stored as the message's extra field as-is, replacing any earlier value.
     */
    public static void updateMessageExtra(String msgId, String locationStr) {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            XMessage message = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (message != null) {
                message.setExtra(locationStr);
                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateAttachUrlByMsgId(String msgId, String attachUrl) {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            XMessage message = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (message != null) {
                message.setAttachUrl(attachUrl);
                messageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新离线消息为已读
     * @param groupId
     * @param unreadNum
     * @return
     */
    public static int updateOfflineMessageReadState(String groupId, String lastMsgId, int unreadNum) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Sets the unread count on the single row identified by lastMsgId to an absolute
            // value; groupId is not part of the lookup. Returns the rows updated by Dao.update, or
            // 0 when the row is missing or the query fails.
            XMessage readBean = messageDao.queryBuilder().where().
                    eq("msgId", lastMsgId).queryForFirst();
            if(null != readBean){
                readBean.setUnreadNum(unreadNum);
               return messageDao.update(readBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /***
     * 根据已读回报中的msgId更新消息为已读
     * @param groupId
     * @param msgId
     * @return
     */
    public static int updateMessageReadState(String groupId, String msgId, int readnum) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            XMessage readBean = messageDao.queryBuilder().where().
                    eq("msgId", msgId).queryForFirst();
            // Rows whose unread count is already 0 or less are skipped and give 0.
            if (readBean != null && readBean.getUnreadNum()>0) {
                Logger.d("sendReadReportBySuc sync recvReadMsg getUnreadNum:" +readBean.getUnreadNum() + " num:"+readnum);
                // Decrements rather than overwrites. For example, a stored unreadNum of 5 with
                // readnum 2 is saved as 3.
                readBean.setUnreadNum(readBean.getUnreadNum() - readnum);
                int result = messageDao.update(readBean);
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /***
     * 批量更新消息的已读发送标识
     * @param msgIdList
     * @param isReadSend
     */
    public static void updateMessageReadState(String groupId, List<String> msgIdList, boolean isReadSend) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();
            // Sets isReadSend in one UPDATE for every row whose msgId is in the list; groupId is
            // not part of the condition.
            updateBuilder.where().in("msgId", msgIdList);
            updateBuilder.updateColumnValue("isReadSend", isReadSend);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新消息状态
     * @param msgIdList
     * return
     */
    public static int updateMessageStatus(List<String> msgIdList, int status) {
        int ret = -1;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();
            updateBuilder.where().in("msgId", msgIdList);
            updateBuilder.updateColumnValue("status", status);
            // Returns the number of rows changed, which can be fewer than the ids given if some
            // are not stored locally. -1 is kept only when the update throws.
            ret = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 更新消息状态
     *
     * @param msgId
     * @param newState
     * @return
     */
    public static int updateMessageStatusByMsgId(String msgId, int newState) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Returns -1 both for an unknown msgId and for a query failure. Otherwise it returns
            // the row count from Dao.update.
            XMessage sendMessage = messageDao.queryBuilder().where().eq("msgId", msgId).queryForFirst();
            if (sendMessage != null) {
                sendMessage.setStatus(newState);
                return messageDao.update(sendMessage);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /***
     * 获取当前消息的前一条消息
     * @param xMessage
     * return
     */
    public static XMessage getPreMessage(XMessage xMessage) {
        XMessage ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Finds the visible message sent just before the given one in the same group: the
            // highest sendTime strictly below it, not deleted and not hidden. Returns null when
            // there is none.
            ret = messageDao.queryBuilder().orderBy("sendTime", false).limit(1L).offset(0L).where().eq("groupId", xMessage.getGroupId()).and().
                    lt("sendTime", xMessage.getSendTime()).and().eq("isDelete", false).and().eq("whetherHide", 0).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取最新的一条正常消息
     * @param groupId
     * @return
     */
    public static XMessage getLastNormalMessage(String groupId){
        XMessage ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Orders by msgSeqId rather than sendTime and skips rows with sequence 0. Deleted and
            // hidden rows are not excluded here, unlike getLastMessage.
            ret = messageDao.queryBuilder().orderBy("msgSeqId", false).limit(1L).offset(0L).where().eq("groupId", groupId).and().
                ne("msgSeqId",0).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /***
     * 获取最新的一条消息
     * @param groupId
     * return
     */
    public static XMessage getLastMessage(String groupId) {
        XMessage ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Picks the latest visible message of the group by sendTime. Rows with msgSeqId 0 are
            // included, unlike getLastNormalMessage.
            ret = messageDao.queryBuilder().orderBy("sendTime", false).limit(1L).offset(0L).where().eq("groupId", groupId).and().
                    eq("isDelete", false).and().eq("whetherHide", 0).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /***
     * 根据groupId删除消息
     * @param groupId
     */
    public static void deleteMessageByGroupId(String groupId) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Removes the group's rows from the table, not just marking them with the isDelete
            // flag.
            DeleteBuilder<XMessage, Integer> deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().eq("groupId", groupId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /***
     * 更新发送中的消息状态为发送失败,加载中的附件状态为失败
     */
    public static void updateSendingMessageToFail() {
        try {
            final Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Both passes run in one transaction, so the send-status and attachment-status resets
            // are committed together or not at all.
            TransactionManager.callInTransaction(messageDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<XMessage> sending = messageDao.queryBuilder().
                            where().eq("status", -1).query();
                    for (XMessage each : sending) {
                        if (each.getMsgType() == 6 && each.getAttachStatus() == ProgressState.PAUSE.ordinal()) {
                            //msg type is child, attach status is pause, status is sending
                            continue;
                        }
                        each.setStatus(-2);
                        messageDao.update(each);
                    }

                    // The second pass re-queries after the first, so it sees rows already saved
                    // above. Every row with attachStatus LOADING becomes FAILED, whatever its send
                    // status.
                    List<XMessage> attachMd5 = messageDao.queryBuilder().
                    where().eq("attachStatus", ProgressState.LOADING.ordinal()).query();
                    for (XMessage each : attachMd5){
                        each.setAttachStatus(ProgressState.FAILED.ordinal());
                        messageDao.update(each);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新socket送达以后消息后为已读
     *
     * @param groupId
     */
    public static void markAllRecvMessageAsRead(String groupId) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();
            // Moves every unread (-4) row of the group to read (-3) in one UPDATE. Rows in any
            // other status are left unchanged.
            updateBuilder.where().eq("groupId", groupId).and().eq("status", -4);
            updateBuilder.updateColumnValue("status", -3);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static List<XMessage> getAllImageMsgByGroupId(String groupId) {
        List<XMessage> retList = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Returns the group's msgType 3 rows that are not deleted, oldest first. Hidden rows
            // are not filtered out.
            retList = messageDao.queryBuilder().orderBy("sendTime", true).where().
                    eq("groupId", groupId).and().eq("msgType", 3).and().eq("isDelete", false).query();

            // Normalises a null or empty result to a new empty list, so callers never receive null
            // from this method.
            if (retList == null || retList.isEmpty()) {
                return new ArrayList<XMessage>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            retList = new ArrayList<XMessage>();
        }
        return retList;
    }

    public static int getUnReadMsgCount(String groupId) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Counts unread (-4) rows that are not deleted, have a non-zero sequence id, are not
            // hidden and have whetherNonCount 0. The long result is cast to int.
            long count = messageDao.queryBuilder().setCountOf(true).where().eq("groupId", groupId)
                    .and().eq("isDelete", false).and().eq("status", -4).and().ne("msgSeqId", 0)
                    .and().eq("whetherHide", 0).and().eq("whetherNonCount", 0).countOf();
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取每一群未读数
     * @return
     */
    public static Map<String,Integer> getUnReadMsgCountByGrpIdList(){
        Map<String,Integer> map = new HashMap<String, Integer>();
        try{
            // Runs one count query per conversation returned by XConversationDao.getAll(), with
            // the same conditions as getUnReadMsgCount.
            List<XConversation> list= XConversationDao.getAll();
            for (XConversation con :list){
                Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
                long count =messageDao.queryBuilder().setCountOf(true).where().eq("groupId", con.getGroupId())
                    .and().eq("isDelete", false).and().eq("status", -4).and().ne("msgSeqId", 0)
                    .and().eq("whetherHide", 0).and().eq("whetherNonCount", 0).countOf();
                // A conversation repeated in the list just overwrites its own entry with the same
                // count.
                map.put(con.getGroupId(),(int)count);
                Logger.d("getOfflineMessage getUnReadMsgCountByGrpIdList groupid: "+con.getGroupId()+" unreadnum:"+count);
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取未读消息总数
     * @return
     */
    public static int getAllUnReadMsgCount() {
        try {
            // Raw SQL for the total across all groups. It requires msgSeqId > 0 where the other
            // counts use <> 0, and it leaves out every group whose conversation row has isShield =
            // 1. isDelete is compared with 0 because booleans are stored as integers.
            int count = DatabaseHelper.getDao(XMessage.class).queryRaw("select count(*) from x_message " +
                "where status = -4 and " +
                "isDelete = 0 and " +
                "msgSeqId > 0  and " +
                "whetherHide = 0 and " +
                "whetherNonCount = 0 and " +
                "groupId not in ( select groupId from x_conversation where isShield = 1)",
                new RawRowMapper<Integer>() {
                    @Override
                    public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        // count(*) yields exactly one row with one column, which arrives as a
                        // string and is parsed here.
                        return Integer.parseInt(resultColumns[0]);
                    }
                }).getFirstResult();
            Logger.i("getAllUnReadMsgCount : "+count);
            return count;
        } catch (SQLException e) {
            e.printStackTrace();
            // Any SQL failure is logged and reported as a total of 0.
            Logger.e("getAllUnReadMsgCount",e);
            return 0;
        }
    }


    /****
     * 0 成功(已结束业务数据存储和socket发送)
     -1 发送中(消息入库并且将要发送)
     -2 发送失败
     -3 已读
     -4 未读
     */
    public static List<XMessage> getDelayMessageListByStatus(long userId, int status) {
        List<XMessage> ret = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Selects non-deleted rows with the given status, excluding msgType 6, oldest first.
            // Ownership is then checked in memory with isSelf(userId).
            List<XMessage> tempList = messageDao.queryBuilder()
                .orderBy("sendTime", true).where().eq("isDelete", false)
                .and().eq("status", status).and().ne("msgType", 6).query();
            if (tempList != null && !tempList.isEmpty()) {
                for (XMessage bean : tempList) {
                    if (bean.isSelf(userId)) {
                        ret.add(bean);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /***
     * 获取大数据文件类型的消息，自己发送的在前
     * @param userId
     * @param attachStatusString
     * @return
     */
    public static List<XMessage> getDelayBigFileMessageListByAttachStatus(long userId, int attachStatusString) {
        List<XMessage> otherMsgList = new ArrayList<XMessage>();
        List<XMessage> ret = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Only msgType 6 rows with the given attachment status are loaded. Despite its name,
            // attachStatusString is an int compared to the attachStatus column.
            List<XMessage> tempList = messageDao.queryBuilder()
                .orderBy("sendTime", true).where().eq("isDelete", false)
                .and().eq("attachStatus", attachStatusString)
                .and().eq("msgType", 6).query();
            if (tempList != null && !tempList.isEmpty()) {
                // Splits the rows into the user's own and everyone else's, then appends the others
                // after the own ones. Each part keeps ascending sendTime: [o1, s1, o2, s2] becomes
                // [s1, s2, o1, o2].
                for (XMessage bean : tempList) {
                    if (bean.isSelf(userId)) {
                        ret.add(bean);
                    }else {
                        otherMsgList.add(bean);
                    }
                }
                if (!otherMsgList.isEmpty())
                ret.addAll(otherMsgList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static List<XMessage> getMessageListByTypes(String groupId,List<Integer> msgTypes ,List<Integer> status) {
        List<XMessage> ret = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Both lists go into SQL IN clauses. The list from the query is returned directly on
            // success, and the empty ret list only after an SQLException.
            List<XMessage> tempList = messageDao.queryBuilder()
                    .orderBy("sendTime", true).where().eq("groupId", groupId).and().in("msgType", msgTypes)
                    .and().eq("isDelete", false).and().in("status", status).query();
            return tempList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /***
     * 获得指定类型和消息状态的消息,groupId为空时查询全部群
     * @param msgTypes
     * @param status
     * @return
     */
    public static List<XMessage> getMessageListByMsgStatus(String groupId,List<Integer> msgTypes, List<Integer> status) {
        List<XMessage> ret = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            List<XMessage> tempList;
            // A null or empty groupId drops the group condition, so matching rows from every group
            // are returned.
            if (TextUtils.isEmpty(groupId)) {
                tempList = messageDao.queryBuilder().orderBy("sendTime", true).where().in("msgType", msgTypes)
                        .and().eq("isDelete", false).and().in("status", status).query();
            } else {
                tempList = messageDao.queryBuilder().orderBy("sendTime", true).where().eq("groupId", groupId).and().in("msgType", msgTypes)
                        .and().eq("isDelete", false).and().in("status", status).query();
            }
            return tempList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /***
     * 获得指定类型和附件状态的消息,groupId为空时查询全部群
     * @param msgTypes
     * @param status
     * @return
     */
    public static List<XMessage> getMessageListByAttachStatus(String groupId,List<Integer> msgTypes, List<Integer> status) {
        List<XMessage> ret = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            List<XMessage> tempList;
            // Same shape as getMessageListByMsgStatus, but the status list is matched against
            // attachStatus instead of status.
            if (TextUtils.isEmpty(groupId)) {
                tempList = messageDao.queryBuilder().orderBy("sendTime", true).where().in("msgType", msgTypes)
                        .and().eq("isDelete", false).and().in("attachStatus", status).query();
            } else {
                tempList = messageDao.queryBuilder().orderBy("sendTime", true).where().eq("groupId", groupId).and().in("msgType", msgTypes)
                        .and().eq("isDelete", false).and().in("attachStatus", status).query();
            }
            return tempList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /***
     * 获得某个类型的所有消息
     * @param msgType
     * @return
     */
    public static List<XMessage> getAllMessageListByType(String groupId,int msgType) {
        List<XMessage> retList = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Includes deleted and hidden rows, oldest first. Returns an empty list only when the
            // query throws.
            retList = messageDao.queryBuilder().orderBy("sendTime", true).where().eq("groupId", groupId).and().
                    eq("msgType", msgType).query();
        } catch (SQLException e) {
            e.printStackTrace();
            retList = new ArrayList<XMessage>();
        }
        return retList;
    }


    /***
     * 通过id与content进行信息查找
     * @param groupId
     * @param content
     * return
     */
    public static List<XMessage> getMessageListByIdAndContent(String groupId, String content) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Text search within one group over visible, non-deleted rows with a non-zero sequence
            // id, excluding msgType 209, newest first.
            ret = messageDao.queryBuilder().orderBy("sendTime", false).where().eq("groupId", groupId).and().
                    eq("isDelete", false).and().notIn("msgType", 209).and().eq("whetherHide", 0)
                .and().ne("msgSeqId", 0).and().raw("`msgBody` LIKE ? ESCAPE '/'", new SelectArg(SqlType.STRING, "%" + content + "%")).query();
        } catch (SQLException e) {
            e.printStackTrace();
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }

    /***
     * 根据时间范围与类型获取自己发送的消息
     * @param msgType
     * @param beginSeq
     * @param endSeq
     * @return
     */
    public static List<XMessage> getMessageTypeByTime(int msgType, long beginSeq, long endSeq) {
        List<XMessage> ret = null;
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            QueryBuilder<XMessage, Integer> queryBuilder = messageDao.queryBuilder().orderBy("sendTime", false);
            // beginSeq and endSeq are compared with sendTime despite their names. Only rows whose
            // senderId equals the current IM user id from IMManager are returned, in ascending
            // time order.
            if (beginSeq > 0)
                queryBuilder.where().lt("sendTime", beginSeq).and().ge("sendTime", endSeq).and().eq("msgType", msgType)
                    .and().eq("senderId", IMManager.getManager().getIMUid());
            else
                queryBuilder.where().ge("sendTime", endSeq).and().eq("msgType", msgType)
                    .and().eq("senderId", IMManager.getManager().getIMUid());
            ret = queryBuilder.query();
            Collections.reverse(ret);
        } catch (SQLException e) {
            e.printStackTrace();
            ret = new ArrayList<XMessage>();
        }
        return ret;
    }

    /***
     * 获取未领取的红包个数
     * @param groupId
     * @param msgType
     * @return
     */
    public static List<XMessage> getSpecialRedPackageCount(String groupId, int msgType,int status) {

        List<XMessage> messages = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Returns the matching messages rather than a number, so a count is the size of this
            // list. Rows match when msgBody contains the current IM user id followed by #, plus
            // the group, type, visibility and attachStatus conditions.
            List<XMessage> tempList = messageDao.queryBuilder().where().eq("groupId", groupId).and().
                eq("isDelete", false).and().eq("msgType", msgType)
                .and().eq("whetherHide", 0).and().ne("msgSeqId", 0).and().eq("attachStatus", status).
                    and().like("msgBody", "%" + IMManager.getManager().getIMUid() + "#%")
                .query();
            return tempList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /***
     * 根据群组id和最大设定msgSeqId更新有效阅读消息数
     * @param groupId
     * @param maxSeqId
     * return
     */
    public static int syncXMessage(String groupId, long maxSeqId) {
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            UpdateBuilder<XMessage, Integer> updateBuilder = messageDao.updateBuilder();

            // Marks unread (-4) rows of the group as read (-3) up to and including maxSeqId. For
            // example, maxSeqId 120 updates rows 118 and 120 but not 121. Returns the number of
            // rows changed.
            updateBuilder.where().eq("groupId", groupId).
                    and().eq("status", -4).and().le("msgSeqId", maxSeqId);
            updateBuilder.updateColumnValue("status", -3);
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /***
     * 关键词数
     * @param groupid
     * @param keyword
     * return
     */
    public static long getCountByKeyWord(String groupid, String keyword) {
        long count = 0;
        try {
            // An empty or null groupid returns 0 without any query. This method catches every
            // Exception, not just SQLException.
            if(!TextUtils.isEmpty(groupid)) {
                Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
                // Uses the same conditions as getMessageListByIdAndContent, plus whetherNonCount
                // 0, so it can count fewer rows than that search returns.
                count = messageDao.queryBuilder().setCountOf(true).where().eq("groupId", groupid).and().eq("isDelete", false)
                        .and().notIn("msgType", 209).and().ne("msgSeqId", 0).and().eq("whetherHide", 0)
                        .and().eq("whetherNonCount", 0).and().raw("`msgBody` LIKE ? ESCAPE '/'", new SelectArg(SqlType.STRING, "%" + keyword + "%")).countOf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * 根据消息列表id查询
     *
     * @param groupId
     * @param aimsgId
     * @return
     */
    public static List<XMessage> listMessagesByIds(String groupId, List<String> aimsgId) {
      List<XMessage> messageList = new ArrayList<XMessage>();
        try {
            Dao<XMessage, Integer> messageDao = DatabaseHelper.getDao(XMessage.class);
            // Finds rows of the group whose msgId is in the given list, newest first. Ids with no
            // stored row are simply absent from the result.
            List<XMessage> retList = messageDao.queryBuilder().orderBy("sendTime", false).where().in("msgId", aimsgId).and().eq("groupId",groupId).query();
            // The rows are copied into a fresh list, so any failure still returns an empty list
            // rather than null.
            if (retList !=null && !retList.isEmpty()) {
                messageList.addAll(retList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }
}
