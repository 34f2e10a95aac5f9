/*
 * Keeps download progress rows in XDownLoadInfo, one per url and threadId, each holding a
 * completed size that update overwrites. Every method is static synchronized, so they share the
 * class lock and run one at a time across threads. delete calls getList while already holding that
 * lock, which Java's reentrant monitors allow. Failures are printed and become false, null or no
 * change.
 */
package com.cyroza.im.db.dao;

import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.model.XDownLoadInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class XDownLoadInfoDao {

    /**
     * Counts matching rows in the database rather than loading them, and reports false both when
     * none exist and when the count fails.
     */
    public static synchronized boolean hasInfo(String url){
        try {
            Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            PreparedQuery<XDownLoadInfo> preparedCount = dao.queryBuilder().setCountOf(true).where().eq("url", url).prepare();
            long count = dao.countOf(preparedCount);
            return count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by url and threadId and copies the stored id onto info before the update, so the
     * existing row is rewritten instead of duplicated.
     */
    public synchronized static void saveOrUpdate(XDownLoadInfo info) {
        try {
            Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            XDownLoadInfo temp = dao.queryBuilder()
                    .where()
                    .eq("url", info.getUrl())
                    .and()
                    .eq("threadId", info.getThreadId()).queryForFirst();
            if (temp == null) {
                dao.create(info);
            } else {
                info.setId(temp.getId());
                dao.update(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all rows in one transaction using ORMLite's createOrUpdate, which decides by each
     * object's id and not by url and threadId. Objects whose id is not yet in the table are
     * inserted as new rows, and a failure rolls back the whole batch.
     */
    public synchronized static void saveOrUpdate(final List<XDownLoadInfo> infos) {
        try {
            final Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (XDownLoadInfo info : infos) {
                        dao.createOrUpdate(info);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every thread row for the url, or null on a database error, so callers must check for
     * null as well as for an empty list.
     */
    public synchronized static List<XDownLoadInfo> getList(String url) {

        try {
            Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            List<XDownLoadInfo> list = dao.queryBuilder()
                    .where()
                    .eq("url", url)
                    .query();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 更新文件的下载进度
    public synchronized static void update(int threadId, int size, String url) {
        // Only the first row matching threadId and url gets the new size; nothing is written when
        // none exists.
        try {
            Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            XDownLoadInfo info = dao.queryBuilder()
                    .where()
                    .eq("threadId", threadId)
                    .and()
                    .eq("url", url)
                    .queryForFirst();
            if (info != null) {
                info.setCompeleteSize(size);
                dao.update(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除该url对应的下载信息
    public synchronized static void delete(String url) {
        try {
            Dao<XDownLoadInfo, Integer> dao = DatabaseHelper.getDao(XDownLoadInfo.class);
            // Going through getList means a lookup error yields null, and then nothing is deleted.
            List<XDownLoadInfo> infos = getList(url);
            if (null != infos && infos.size() > 0) {
                dao.delete(infos);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
