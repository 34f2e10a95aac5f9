/*
 * Stores and reads XReadSeq rows through the ORMLite DAO from DatabaseHelper, looking rows up by
 * the pair of groupId and type. Each static method fetches the DAO afresh and runs its query. On
 * SQLException it prints the stack trace instead of throwing, so callers get no error, and
 * getSeqList returns null.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.XReadSeq;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class XReadSeqDao {
    
    public static void saveOrUpdateSeq(XReadSeq seq, int type) {
        try {
            Dao<XReadSeq, Integer> dao = DatabaseHelper.getDao(XReadSeq.class);
            XReadSeq entity = dao.queryBuilder().where()
                    .eq("groupId", seq.getGroupId())
                    .and().eq("type", type)
                    .queryForFirst();
            
            // When no row exists for this groupId and type, the passed object is inserted as it
            // is, so the stored row takes its type from seq's own field rather than from the type
            // argument.
            if (entity == null) {
                dao.create(seq);
            } else if (seq.getReadSeq() > entity.getReadSeq()) {
                // Only a larger sequence replaces the stored one, so the value never moves
                // backward: with 10 stored, an incoming 8 leaves 10 and an incoming 12 updates it
                // to 12.
                entity.setReadSeq(seq.getReadSeq());
                dao.update(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public static List<XReadSeq> getSeqList(int type) {
        try {
            Dao<XReadSeq, Integer> dao = DatabaseHelper.getDao(XReadSeq.class);
            return dao.queryBuilder().where().eq("type", type).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failure returns null, unlike a query with no matches, which yields an empty list.
            return null;
        }
    }
    
    public static void deleteSeq(String groupId, int type) {
        try {
            Dao<XReadSeq, Integer> dao = DatabaseHelper.getDao(XReadSeq.class);
            XReadSeq seq = dao.queryBuilder().where().eq("groupId", groupId)
                                                            .and().eq("type", type).queryForFirst();
            
            if (seq != null) {
                dao.delete(seq);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteSeq(int type) {
        try {
            Dao<XReadSeq, Integer> dao = DatabaseHelper.getDao(XReadSeq.class);
            List<XReadSeq> list = dao.queryBuilder().where().eq("type", type).query();
            // The batch delete runs only when at least one row matches this type.
            if (list != null && list.size() > 0) {
                dao.delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
