/*
 * Upserts XReadMsg rows matched by messageid, either one at a time or as a batch in one
 * transaction, and reads one back by messageid.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.XReadMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class XReadMsgDao {
	/**
	 * Copies the stored id onto data before the update so the matched row is overwritten;
	 * unmatched data is inserted as a new row.
	 */
	public static void saveOrUpdate(XReadMsg data) {
		try {
			Dao<XReadMsg, Integer> dao = DatabaseHelper.getDao(XReadMsg.class);
			XReadMsg temp = dao.queryBuilder()
					.where()
					.eq("messageid", data.getMessageid())
					.queryForFirst();
			if (temp != null) {
				data.setId(temp.getId());
				dao.update(data);
			} else {
				dao.create(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same per-item match inside one transaction, so a failure on any item rolls back the
	 * rows already written for the batch.
	 */
	public static void saveOrUpdate(final List<XReadMsg> data) {
		try {
			TransactionManager.callInTransaction(DatabaseHelper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<XReadMsg, Integer> dao = DatabaseHelper.getDao(XReadMsg.class);
					for (int i = 0; i < data.size(); i++) {
						XReadMsg temp = data.get(i);
						XReadMsg temp_query = dao.queryBuilder()
								.where()
								.eq("messageid", temp.getMessageid())
								.queryForFirst();
						if (temp_query != null) {
							temp.setId(temp_query.getId());
							dao.update(temp);
						} else {
							dao.create(temp);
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
	 * Returns the first row with this messageid, or null when none exists or the query fails.
	 */
	public static XReadMsg get(String messageId) {
		try {
			Dao<XReadMsg, Integer> dao = DatabaseHelper.getDao(XReadMsg.class);
			XReadMsg xreadmsg = dao.queryBuilder()
					.where()
					.eq("messageid", messageId)
					.queryForFirst();
			return xreadmsg;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
