/*
 * Stores notices in the XNotice table and finds them either by messageid or by the pair of fromuid
 * and noticetype. Saves are upserts that copy the matched row's id onto the passed notice and then
 * overwrite every column. Read state lives in isRead: updateState changes it for one notice,
 * updateAllXNoticeRead changes it for every notice of type 100 at once, and getNoticeCountByType
 * counts it. Errors are printed and reported as null or -1.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.XNotice;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class XNoticeDao {
	/**
	 * Matches on messageid, so a notice saved twice with the same messageid updates one row.
	 */
	public static void saveOrUpdate(XNotice notice) {
		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice noti = dao.queryBuilder().where().eq("messageid", notice.getMessageid()).queryForFirst();
			if (null == noti) {
				dao.create(notice);
			} else {
				notice.setId(noti.getId());
				dao.update(notice);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches on fromuid with noticetype fixed at 100, whatever type the passed notice carries.
	 * Repeated saves for one sender therefore overwrite the same row instead of adding another.
	 */
	public static void saveOrUpdateByMsgId(XNotice notice) {
		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice noti = dao.queryBuilder().where().eq("fromuid", notice.getFromuid()).and().eq("noticetype",100).queryForFirst();
			if (null == noti) {
				dao.create(notice);
			} else {
				notice.setId(noti.getId());
				dao.update(notice);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first notice with this messageid, or null when none exists or the query fails.
	 */
	public static XNotice get(String messageId) {
		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice notice = dao.queryBuilder().where().eq("messageid", messageId).queryForFirst();
			return notice;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取对应的fromuid和noticetype所对应的对应的xnotice
	 * @param fromuid
	 * @param noticetype
	 * @return
	 */
	public static XNotice get(long fromuid, int noticetype) {
		// Runs the same query as getByTypeAndId and likewise returns null when nothing matches.
		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice notice = dao.queryBuilder().where().eq("fromuid", fromuid).and().eq("noticetype", noticetype).queryForFirst();
			return notice;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list on a database error.
	 */
	public static List<XNotice> getNoticeByType(int type) {

		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			List<XNotice> list = dao.queryBuilder()
					.where()
					.eq("noticetype", type)
					.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * 获取按类型区分出来的好友通知的数量，是否已读
	 * @param type
	 * @param isRead
	 * @return
	 */
	public static int getNoticeCountByType(int type,boolean isRead) {

		// Counts only rows with status 0 and the requested isRead value. For example, type 100
		// with isRead false counts unread type-100 notices whose status is still 0. Returns -1 on
		// error.
		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			PreparedQuery<XNotice> preparedCount = dao.queryBuilder().setCountOf(true).where().eq("noticetype", type).and().eq("status",0).and().eq("isRead",isRead).prepare();
			long count = dao.countOf(preparedCount);
			return (int)count;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns -1 both when no notice matches and when the database fails; otherwise it returns the
	 * number of rows updated.
	 */
	public static int updateState(long fromuid, int noticetype, int status, boolean isRead) {

		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice xnotice = dao.queryBuilder()
					.where()
					.eq("fromuid", fromuid)
					.and()
					.eq("noticetype", noticetype)
					.queryForFirst();
			if(null == xnotice){
				return -1;
			}
			xnotice.setStatus(status);
			xnotice.setRead(isRead);
			return dao.update(xnotice);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 获取fromid和type对应的xnotice
	 * @param fromuid
	 * @param noticetype
	 * @return
	 */
	public static XNotice getByTypeAndId(long fromuid, int noticetype) {

		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice xnotice = dao.queryBuilder()
					.where()
					.eq("fromuid", fromuid)
					.and()
					.eq("noticetype", noticetype)
					.queryForFirst();
			return xnotice;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * As with updateState, -1 stands for both a missing messageid and a database error.
	 */
	public static int updateAgreeType(String messageid, int greetype) {

		try {
			Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			XNotice xnotice = dao.queryBuilder()
					.where()
					.eq("messageid", messageid)
					.queryForFirst();
			if(null == xnotice){
				return -1;
			}
			xnotice.setGreetype(greetype);
			return dao.update(xnotice);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 *
	 * @param isRead 是否已读
	 * 更新所有的xnotice为已读或未读
	 */
	public static void updateAllXNoticeRead(final boolean isRead){
		// Reads and rewrites every type-100 notice inside one transaction, so on an error the
		// rollback leaves all of them with their old read flag.
		try {
			final Dao<XNotice, Integer> dao = DatabaseHelper.getDao(XNotice.class);
			TransactionManager.callInTransaction(dao.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							List<XNotice> xnotices = dao.queryBuilder().where().eq("noticetype",100).query();
							for(XNotice xnotice : xnotices){
								xnotice.setRead(isRead);
								dao.update(xnotice);
							}
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
