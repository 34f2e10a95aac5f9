/*
 * Stores generic values identified by the pair of type and key in the XData table, with lookup,
 * listing by type and deletion all using that same pair. Errors are printed and turned into null,
 * an empty list or -1.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.XData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class XDataDao {
	/**
	 * Matches on type and key, so repeated saves for one pair keep updating a single row and a new
	 * row is created only when no match exists.
	 */
	public static void saveOrUpdate(XData data) {
		try {
			Dao<XData, Integer> dao = DatabaseHelper.getDao(XData.class);
			XData temp = dao.queryBuilder()
					.where()
					.eq("type", data.getType())
					.and()
					.eq("key", data.getKey()).queryForFirst();
			if (temp != null) {
				// 只更新值，保留原有记录的id
				temp.setValue(data.getValue());
				dao.update(temp);
			} else {
				dao.create(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row for the pair, or null when none exists or the query fails.
	 */
	public static XData get(int type, String key) {
		try {
			Dao<XData, Integer> dao = DatabaseHelper.getDao(XData.class);
			XData xdata = dao.queryBuilder()
					.where()
					.eq("type", type)
					.and()
					.eq("key", key).queryForFirst();
			return xdata;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns every row of the type, or an empty list on error.
	 */
	public static List<XData> getXDataListByType(int type) {

		try {
			Dao<XData, Integer> dao = DatabaseHelper.getDao(XData.class);
			List<XData> list = dao.queryBuilder()
					.where()
					.eq("type", type)
					.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<XData>();
	}
	
    /**
     * Returns the number of rows deleted, so 0 means nothing matched and -1 means the delete
     * failed.
     */
    public static int delete(int type, String key) {
        
        try {
            Dao<XData, Integer> dao = DatabaseHelper.getDao(XData.class);
            DeleteBuilder<XData, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
            .eq("type", type)
            .and()
            .eq("key", key);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
