package com.cyroza.im.db;

import android.content.Context;

import com.cyroza.im.constants.Constants;
import com.cyroza.im.db.encrypt.EncryptConnectionSource;
import com.cyroza.im.db.encrypt.EncryptDatabaseConnection;
import com.cyroza.im.manager.Sender;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XData;
import com.cyroza.im.model.XDownLoadInfo;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XNotice;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.model.XReadSeq;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * The IM database of the logged-in user ("im_<uid>.db"), through ormlite over sqlcipher. One user's
 * database is open at a time; changeDb switches.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which only creates missing tables. Existing tables keep their
     * columns.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * An entity gets a table only if it is listed here.
     */
    private static final Class<?>[] TABLES = {XConversation.class, XMessage.class, XNotice.class, XReadMsg.class,
            XReadSeq.class, XData.class, XDownLoadInfo.class, ChannelMessage.class};

    private static DatabaseHelper helper;

    private final String dbKey;
    private final boolean encrypted;
    private final EncryptConnectionSource connectionSource;

    private DatabaseHelper(Context context, String dbKey, boolean encrypted) {
        // One file per user, e.g. dbKey "1001" opens "im_1001.db".
        super(context, "im_" + dbKey + ".db", null, DATABASE_VERSION);
        this.dbKey = dbKey;
        this.encrypted = encrypted;
        this.connectionSource = new EncryptConnectionSource(this, getPassword(dbKey, encrypted));
    }

    /**
     * sqlcipher key of a user's database; the empty key leaves it plain.
     */
    private static String getPassword(String dbKey, boolean encrypted) {
        // The key depends on SECRETKEY and the uid, so every user's file has its own key. Changing
        // either part of the formula makes existing encrypted files unreadable.
        return encrypted ? Utils.md5(Constants.SECRETKEY + "_" + dbKey) : "";
    }

    /**
     * Opens (creating the tables if needed) the database of dbKey (the IM uid), closing the one of
     * another user.
     */
    public static synchronized void changeDb(String dbKey, boolean encrypted) {
        if (helper != null) {
            // Same user and same mode keeps the open database. A change of mode alone reopens the
            // same file with a different key.
            if (helper.dbKey.equals(dbKey) && helper.encrypted == encrypted) {
                return;
            }
            helper.connectionSource.closeQuietly();
            // Cached DAOs are bound to the old connection source and must not outlive it.
            DaoManager.clearCache();
            // Cleared before building the new helper, so if construction throws, getDao reports
            // "not opened" instead of using a closed source.
            helper = null;
        }
        DatabaseHelper newHelper = new DatabaseHelper(Sender.getSender().getContext(), dbKey, encrypted);
        try {
            // opens the file now, so a broken database shows at login and not at the first query
            newHelper.connectionSource.getReadWriteConnection(null);
        } catch (SQLException | RuntimeException e) {
            // Only logged: the helper is installed anyway, and the error comes back at the first
            // query.
            Logger.e("open im database failed", e);
        }
        helper = newHelper;
    }

    /**
     * Synchronized with changeDb, so a DAO is never created from a source that is being swapped.
     */
    public static synchronized <T> Dao<T, Integer> getDao(Class<T> clazz) throws SQLException {
        if (helper == null) {
            throw new SQLException("im database not opened, call changeDb first");
        }
        return DaoManager.createDao(helper.connectionSource, clazz);
    }

    public static synchronized ConnectionSource getConnectionSource() {
        // null until changeDb has run.
        return helper == null ? null : helper.connectionSource;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    /**
     * Runs while the database is being opened, so the tables are created on a connection over db
     * saved for this thread (getting the database again would recurse).
     */
    private void createTables(SQLiteDatabase db) {
        DatabaseConnection connection = new EncryptDatabaseConnection(db);
        try {
            connectionSource.saveSpecialConnection(connection);
            for (Class<?> table : TABLES) {
                // createTableIfNotExists makes this safe to run again over tables that already
                // exist.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Logger.e("create im tables failed", e);
            // abort the open so the version is not stored and creation runs again next time
            throw new RuntimeException("create im tables failed", e);
        } finally {
            // Cleared in finally, so later work on this thread does not keep using the connection
            // from the open call.
            connectionSource.clearSpecialConnection(connection);
        }
    }
}
