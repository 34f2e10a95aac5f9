/*
 * Gives ormlite one sqlcipher connection for every read and write request. The encrypted database
 * is opened through the helper, with the stored password, the first time a connection is needed. A
 * special connection saved for the calling thread takes precedence over the shared one. Once
 * close() has run, isOpen stays false and any request on a thread without a saved connection
 * fails.
 */
package com.cyroza.im.db.encrypt;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.support.BaseConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import net.sqlcipher.database.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * ormlite ConnectionSource over a sqlcipher database: one shared connection, opened on first use
 * with the password given here.
 */
public class EncryptConnectionSource extends BaseConnectionSource {

    /**
     * Its only use here is as the logger passed to clearSpecial.
     */
    private static final Logger logger = LoggerFactory.getLogger(EncryptConnectionSource.class);

    private final SQLiteOpenHelper helper;
    private final String password;
    private final DatabaseType databaseType = new SqliteAndroidDatabaseType();
    private DatabaseConnection connection;
    /**
     * Volatile because isOpen(String) reads it without the lock; close() is the only writer, so
     * once false it never becomes true again.
     */
    private volatile boolean isOpen = true;

    public EncryptConnectionSource(SQLiteOpenHelper helper, String password) {
        this.helper = helper;
        this.password = password;
    }

    @Override
    public DatabaseConnection getReadOnlyConnection(String tableName) throws SQLException {
        // Reads and writes share the one writable connection, so a read can see uncommitted writes
        // of a transaction on the same connection.
        return getReadWriteConnection(tableName);
    }

    @Override
    public synchronized DatabaseConnection getReadWriteConnection(String tableName) throws SQLException {
        // a connection saved for this thread (transaction, or table creation inside onCreate)
        DatabaseConnection saved = getSavedConnection();
        if (saved != null) {
            return saved;
        }
        if (!isOpen) {
            throw new SQLException("database is closed");
        }
        // Opening lazily inside a synchronized method means concurrent first calls open the
        // database only once and all get the same wrapper.
        if (connection == null) {
            connection = new EncryptDatabaseConnection(helper.getWritableDatabase(password));
        }
        return connection;
    }

    @Override
    public void releaseConnection(DatabaseConnection connection) {
        // the single connection stays open until close()
    }

    @Override
    public boolean saveSpecialConnection(DatabaseConnection connection) throws SQLException {
        // saveSpecial keeps the connection per thread, which is why getReadWriteConnection checks
        // getSavedConnection before anything else.
        return saveSpecial(connection);
    }

    @Override
    public void clearSpecialConnection(DatabaseConnection connection) {
        clearSpecial(connection, logger);
    }

    @Override
    public synchronized void close() {
        // Closing the helper closes the database under the cached wrapper, so the reference is
        // dropped and isOpen cleared right after.
        helper.close();
        connection = null;
        isOpen = false;
    }

    @Override
    public void closeQuietly() {
        close();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    @Override
    public boolean isOpen(String tableName) {
        return isOpen;
    }

    @Override
    public boolean isSingleConnection(String tableName) {
        return true;
    }
}
