/*
 * Looks up conversations by the groupId column in the XConversation table, reached through
 * DatabaseHelper and ORMLite, and creates a row only when no row has that groupId yet. Rows are
 * written in three ways: from each single XMessage, from a server group list applied in one
 * transaction together with its offline messages, and by small update methods that load the first
 * row for a groupId, change a few fields and write the whole row back. Every method catches the
 * database exception itself and prints it, then either returns a fallback such as -1, 0, null or
 * an empty list, or simply stops, so callers cannot tell a failure from a missing row. The
 * sequence fields maxSeq, receiveSeq, readSeq and initSeq are merged here from messages and also
 * set directly by the seq update methods.
 */
package com.cyroza.im.db.dao;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.SenderUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class XConversationDao {
	/**
	 * Inserts the conversation when no row has its groupId; otherwise it takes over the stored
	 * row's id and every column is overwritten from the passed object. Returns ORMLite's
	 * affected-row count, or -1 for an empty groupId or a database error.
	 */
	public static int saveOrUpdate(XConversation conversation) {
		if(TextUtils.isEmpty(conversation.getGroupId())||conversation.getGroupId().length()<=0){
			return -1;
		}
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = dao.queryBuilder().where().eq("groupId", conversation.getGroupId()).queryForFirst();
			if (null == conver) {
			    return dao.create(conversation);
			} else {
			    // Copying the id makes update target the stored row, since ORMLite updates by id
			    // and not by groupId.
			    conversation.setId(conver.getId());
                return dao.update(conversation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Builds a fresh conversation snapshot from the message, then merges it with the stored row so
	 * fields the message does not carry survive: initSeq, draft text, shield flag, sort order,
	 * quit flag and group name. Messages that SenderUtil reports as hidden leave the conversation
	 * untouched.
	 */
	public static void saveOrUpdate(XMessage xmsg) {
		if(SenderUtil.isMessageHidden(xmsg)){
			return;
		}
		XConversation con = new XConversation();
		con.setGroupId(xmsg.getGroupId());
		con.setLastMessageID(xmsg.getMsgId());
		con.setGroupType(xmsg.getGroupType());
		// isDel is reset to 0 and never taken from the stored row, so a new message brings back a
		// soft-deleted conversation; isQuit is reset here too, but the update branch replaces it
		// with the stored value.
		con.setIsQuit(0);
		con.setIsDel(0);
		// A seq of 0 means the message carries no sequence number; maxSeq then falls back to the
		// stored value below. Only messages from other users advance receiveSeq here.
		if(xmsg.getMsgSeqId() != 0 ){
			con.setMaxSeq(xmsg.getMsgSeqId());
			if(!xmsg.isSelf(IMManager.getManager().getIMUid())) {
				con.setReceiveSeq(xmsg.getMsgSeqId());
			}
		}
		con.setLastMessage(xmsg.getMsgBody());
		con.setStatus(xmsg.getStatus());
		con.setAltYou(XMessage.isAltYou(xmsg.getAltUidStr(),PreferenceCache.getIMUid())? 1 : 0);
		con.setSenderId(xmsg.getSenderId());
        con.setSenderName(xmsg.getSenderName());
        con.setSenderRemark(xmsg.getSenderRemark());
		con.setSendTime(xmsg.getSendTime());
		// draftTime follows the latest send time, while the stored draft text itself is carried
		// over in the update branch.
		con.setDraftTime(xmsg.getSendTime());
		con.setMsgType(xmsg.getMsgType());
		con.setExtra(xmsg.getExtra());
		con.setNoticeExtra(xmsg.getJsonExtra());
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = dao.queryBuilder().where().eq("groupId", con.getGroupId()).queryForFirst();
			if (null == conver) {
				Logger.d("create conversation 1");
				// A message with an empty groupId creates no row, although the log line above is
				// still written.
				if(!TextUtils.isEmpty(con.getGroupId())){
					dao.create(con);
				}
			} else {
				con.setId(conver.getId());
				con.setInitSeq(conver.getInitSeq());
				if(con.getAltYou() == 0){ // 未@我时保留原来的@状态
				    con.setAltYou(conver.getAltYou());
				}
				con.setMsgDraft(conver.getMsgDraft());
				con.setIsShield(conver.getIsShield());
				con.setSortOrder(conver.getSortOrder());
				con.setIsQuit(conver.getIsQuit());
				con.setGroupName(conver.getGroupName());
                if(xmsg.getMsgSeqId() == 0){
                	con.setMaxSeq(conver.getMaxSeq());
				}
                // Example: the stored row has maxSeq 40 and readSeq 38. An own message with seq 41
                // gives maxSeq 41, readSeq 41 and the stored receiveSeq. Another user's message
                // with seq 42 then gives maxSeq 42, receiveSeq 42 and readSeq kept at 41. Own
                // messages count as read up to themselves, while others' messages do not.
                if(xmsg.isSelf(IMManager.getManager().getIMUid())){
                	con.setReceiveSeq(conver.getReceiveSeq());
					con.setReadSeq(xmsg.getMsgSeqId() != 0 ? xmsg.getMsgSeqId() : conver.getReadSeq());
				}else{
                	con.setReadSeq(conver.getReadSeq());
				}
				dao.update(con);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies a server group list in one ORMLite transaction. If any step throws,
	 * callInTransaction rolls back the writes made so far, and the exception ends here as a
	 * printed stack trace.
	 */
	public static void saveOrUpdateForGetGroupList(final List<XConversation> conversations){
        //事务处理
		try {
			TransactionManager.callInTransaction(DatabaseHelper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
                    for (int i = 0; i < conversations.size(); i++) {
                        XConversation conver = conversations.get(i);
                        XConversation c = dao.queryBuilder().where().eq("groupId", conver.getGroupId()).queryForFirst();
                        if (null == c) {
                        	Logger.d("create conversation 2");
							if(!TextUtils.isEmpty(conver.getGroupId())){
								dao.create(conver);
							}
                        } else {
							// For a group the user has quit, only the isQuit flag is written onto
							// the stored row; the incoming copy's other columns are ignored.
							if(conver.getIsQuit() == 1){
								c.setIsQuit(conver.getIsQuit());
								dao.update(c);
							}else {
								// For an active group the incoming copy replaces the row, but the
								// local draft text, draft time and sort order are taken from the
								// stored row so local edits are not lost.
								conver.setId(c.getId());
								conver.setMsgDraft(c.getMsgDraft());
								conver.setDraftTime(c.getDraftTime());
								conver.setSortOrder(c.getSortOrder());
                                dao.update(conver);
                            }
                        }
                        // Offline messages attached to each conversation are saved through
                        // XMessageDao and then handed to Muc inside the same transaction, so
                        // listeners hear of them before the commit. This runs even when the
                        // conversation itself was skipped for an empty groupId or was a quit
                        // group.
                        List<XMessage> messages_h = conver.getMessagesOffLine();
						if(null != messages_h) {
							for (int j = 0; j < messages_h.size(); j++) {
								XMessageDao.saveOrUpdate(messages_h.get(j));
							}
							Muc.getInstance().fireOfflineMsgs(messages_h);
						}
                    }
                    return null;
                }
            });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the first row with this groupId, or null when there is none or the query fails.
	 */
	public static XConversation get(String groupId) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conversation = dao.queryBuilder().where().eq("groupId", groupId).queryForFirst();
			return conversation;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<XConversation> getAll() {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			List<XConversation> conversations = dao.queryForAll();
			return conversations;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	

	/**
	 * Counts rows with tipcntFlag true that are neither shielded nor soft-deleted. Any exception
	 * leaves the count at 0, and the long count is narrowed to int.
	 */
	public static int getConverSationListCountByTipFlag() {
		long count = 0;
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			count =  dao.queryBuilder().setCountOf(true).where().eq("tipcntFlag", true).and().eq("isShield", 0).and().eq("isDel",0).countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) count;
	}
	
	
	/**
	 * Returns the updated row count, or 0 when no row exists or the update fails.
	 */
	public static int updateConversationTipCntFlag(String groupId, boolean tipCntFlag) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conversation = get(groupId);
			if(conversation != null){
				conversation.setTipcntFlag(tipCntFlag);
				return dao.update(conversation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * sortOrder is carried over from the stored row by both saveOrUpdate(XMessage) and the
	 * group-list sync, so a value set here survives later messages and syncs.
	 */
	public static int updateStickieTimeByGroupId(String groupId, long newTime) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conversation = get(groupId);
			if(conversation != null){
				conversation.setSortOrder(newTime);
				return dao.update(conversation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns all rows of the given groupType, or an empty list on error.
	 */
	public static List<XConversation> getConversations(int groupType) {

		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			List<XConversation> list = dao.queryBuilder()
					.where()
					.eq("groupType", groupType)
					.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Copies only initSeq, readSeq, receiveSeq, sortOrder and isShield onto the stored row. When
	 * no row exists, the whole passed object is inserted instead. The lock is the class monitor,
	 * and no other method here takes it, so it only keeps calls to this method from overlapping.
	 */
	public static synchronized void updateConversationSeqID(XConversation conversation) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = get(conversation.getGroupId());
			if (null != conver) {
				conver.setInitSeq(conversation.getInitSeq());
				conver.setReadSeq(conversation.getReadSeq());
				conver.setReceiveSeq(conversation.getReceiveSeq());
				conver.setSortOrder(conversation.getSortOrder());
				conver.setIsShield(conversation.getIsShield());
				dao.update(conver);
			} else {
				Logger.d("create conversation 3");
				if(!TextUtils.isEmpty(conversation.getGroupId())) {
					dao.create(conversation);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateConversationReadSeqId(String groupId,long msgSeqID){
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = get(groupId);
			if (null != conver) {
				// Sets readSeq as given, with no check against maxSeq or the current value, so a
				// smaller number moves it back.
				conver.setReadSeq(msgSeqID);
				dao.update(conver);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateConversationReceiveSeqId(String groupId,long msgSeqID){
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = get(groupId);
			if (null != conver) {
				// Like the read variant, this overwrites receiveSeq unconditionally when a row
				// exists.
				conver.setReceiveSeq(msgSeqID);
				dao.update(conver);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateConversationSortOrderAndDraftTime(String groupId,long newSortOrder,long draftTime){
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = get(groupId);
			if (null != conver) {
				conver.setSortOrder(newSortOrder);
				// A draftTime of 0 means no draft, and draftTime falls back to the last sendTime;
				// for example, draftTime 0 with sendTime 1700 stores 1700.
				if(draftTime != 0){
					conver.setDraftTime(draftTime);
				}else{
					conver.setDraftTime(conver.getSendTime());
				}
				dao.update(conver);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the conversation's last message as acknowledged: it takes the message's send time and
	 * seq as sendTime and maxSeq and sets status to 0. receiveSeq and readSeq are left as they
	 * are.
	 */
	public static void updateConversationOnACKMessage(XMessage xmsg){
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper.getDao(XConversation.class);
			XConversation conver = dao.queryBuilder().where().eq("groupId", xmsg.getGroupId()).queryForFirst();
			if (null != conver) {
				conver.setSendTime(xmsg.getSendTime());
				conver.setStatus(0);
				conver.setMaxSeq(xmsg.getMsgSeqId());
				dao.update(conver);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话删除
	 * @param groupId
     */
	public static void softDeleteConversation(String groupId,long initSeq) {
		// The row is kept with isDel set to 1 and the given initSeq.
		// getConverSationListCountByTipFlag then skips it, and saveOrUpdate(XMessage) clears isDel
		// again when a new message arrives for the group.
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			XConversation conver = XConversationDao.get(groupId);
			if (conver != null) {
				conver.setIsDel(1);
				conver.setInitSeq(initSeq);
				dao.update(conver);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送文本为发送失败的状态
	 * @param groupId
     */
	public static void updateConversationToFail(String groupId) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			XConversation conver = XConversationDao.get(groupId);
			if (conver != null) {
				// -2 is the same failed status that updateAllSendingConvToFail assigns to rows
				// stuck at -1.
				conver.setStatus(-2);
				dao.update(conver);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否@了我
	 * @param groupId
	 * @param altYou
     */
	public static void updateConversationAltYouStatus(String groupId, int altYou) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			XConversation conver = XConversationDao.get(groupId);
			if (conver != null) {
				// Setting the value here is the only way to lower altYou, because
				// saveOrUpdate(XMessage) keeps a stored 1 when the new message does not mention
				// the user.
				conver.setAltYou(altYou);
				dao.update(conver);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对话屏蔽信息免打扰
	 * @param groupId
	 * @param isShield
     */
	public static void updateConversationShieldStatus(String groupId, int isShield) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			XConversation conver = XConversationDao.get(groupId);
			if (conver != null) {
				// The shield flag set here is kept by saveOrUpdate(XMessage) and excludes the row
				// from the tip-flag count while it is non-zero.
				conver.setIsShield(isShield);
				dao.update(conver);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将发送中的会话变成发送失败
	 */
	public static void updateAllSendingConvToFail(){
		List<XConversation> list = XConversationDao.getAll();
		if(list == null){
			return;
		}
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			// Rows are changed one update at a time with no transaction, so a database error stops
			// the loop and leaves the earlier rows already marked.
			for(XConversation conv : list){
				if(conv.getStatus() == -1){
                    // For msgType 6, the group's last stored message decides: when its attach
                    // status is ProgressState.PAUSE, the conversation stays at -1. A missing last
                    // message or any other attach state is marked failed, as for other types.
                    if(conv.getMsgType() == 6) {
                        XMessage lastMessage = XMessageDao.getLastMessage(conv.getGroupId());
                        if (lastMessage != null && lastMessage.getAttachStatus() == ProgressState.PAUSE.ordinal()) {
                            //如果是暂停状态，不处理
                        } else {
							conv.setStatus(-2);
							dao.update(conv);
                        }
                    }else{
						conv.setStatus(-2);
						dao.update(conv);
					}
                }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新当前会话是否退群
	 * @param groupId
	 * @param isQuit
     */
	public static void updateConversationQuit(String groupId, int isQuit) {
		try {
			Dao<XConversation, Integer> dao = DatabaseHelper
					.getDao(XConversation.class);
			XConversation conver = get(groupId);
			if (conver != null) {
				// The stored isQuit is kept by saveOrUpdate(XMessage), so a value set here
				// persists until the group-list sync or another call changes it.
				conver.setIsQuit(isQuit);
				dao.update(conver);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
