/*
 * Turns ormlite's JDBC-style calls into calls on one sqlcipher SQLiteDatabase. Auto-commit is
 * derived from whether the database is inside a transaction, and savepoints are nested begin/end
 * pairs rather than SQL SAVEPOINTs. Inserts and the no-argument long query compile a
 * SQLiteStatement, bind or run it and close it. Single-row and argument queries use rawQuery
 * cursors. Update, delete and plain statements go through EncryptCompiledStatement.execSql.
 * Library SQL exceptions are wrapped in java.sql.SQLException with the statement text.
 */
package com.cyroza.im.db.encrypt;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.GeneratedKeyHolder;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * ormlite DatabaseConnection over a sqlcipher SQLiteDatabase. Transactions map to the database's
 * (nestable, per-thread) begin/setSuccessful/end transactions.
 */
public class EncryptDatabaseConnection implements DatabaseConnection {

    private final SQLiteDatabase db;

    public EncryptDatabaseConnection(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public boolean isAutoCommitSupported() {
        return true;
    }

    @Override
    public boolean isAutoCommit() {
        // Any open transaction level, nested or not, makes this report false.
        return !db.inTransaction();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        // Turning auto-commit on marks the current level successful and ends it; with nested
        // levels open, only the innermost one ends here. Turning it off begins a transaction only
        // if none is open, so calling it twice does not nest.
        if (autoCommit) {
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } else if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public Savepoint setSavePoint(String name) {
        // Each savepoint begins one more transaction level; the name is kept only in the returned
        // object and is not sent to the database.
        db.beginTransaction();
        return new NamedSavepoint(name);
    }

    @Override
    public void commit(Savepoint savepoint) {
        // The savepoint argument is not consulted: this always commits whichever level is
        // innermost, so commits must pair with setSavePoint calls in reverse order.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void rollback(Savepoint savepoint) {
        // ending without setTransactionSuccessful rolls the (outer) transaction back
        db.endTransaction();
    }

    @Override
    public void releaseSavePoint(Savepoint savePoint) {
        // a nested transaction is finished by commit/rollback; nothing is left to release
    }

    @Override
    public int executeStatement(String statement, int resultFlags) throws SQLException {
        // The statement runs with an empty argument array, and resultFlags is not used.
        return EncryptCompiledStatement.execSql(db, statement, new Object[0]);
    }

    @Override
    public CompiledStatement compileStatement(String statement, StatementType type, FieldType[] argFieldTypes,
                                              int resultFlags, boolean cacheStore) {
        // Only the SQL text, statement type and cacheStore reach the compiled statement;
        // argFieldTypes and resultFlags are not passed on.
        return new EncryptCompiledStatement(statement, db, type, cacheStore);
    }

    @Override
    public int insert(String statement, Object[] args, FieldType[] argFieldTypes, GeneratedKeyHolder keyHolder)
            throws SQLException {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(statement);
            bindArgs(stmt, args);
            // executeInsert returns the new row id, which becomes the generated key. The method
            // reports 1 row on every successful insert.
            long rowId = stmt.executeInsert();
            if (keyHolder != null) {
                keyHolder.addKey(rowId);
            }
            return 1;
        } catch (android.database.SQLException e) {
            throw new SQLException("inserting failed: " + statement, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public int update(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        // Update and delete share one path: the arguments are converted by toSqlArgs and executed
        // by execSql, whose return value is the row count given back to ormlite.
        return EncryptCompiledStatement.execSql(db, statement, EncryptCompiledStatement.toSqlArgs(args));
    }

    @Override
    public int delete(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        return EncryptCompiledStatement.execSql(db, statement, EncryptCompiledStatement.toSqlArgs(args));
    }

    @Override
    public <T> Object queryForOne(String statement, Object[] args, FieldType[] argFieldTypes,
                                  GenericRowMapper<T> rowMapper, ObjectCache objectCache) throws SQLException {
        Cursor cursor = null;
        try {
            // Arguments go to rawQuery as strings (toStringArgs). maxRows 0 lets the results see
            // every row, and cacheStore true lets the mapper store into the object cache.
            cursor = db.rawQuery(statement, EncryptCompiledStatement.toStringArgs(args));
            EncryptDatabaseResults results = new EncryptDatabaseResults(cursor, objectCache, true, 0);
            if (!results.first()) {
                return null;
            }
            T first = rowMapper.mapRow(results);
            // A second row returns ormlite's MORE_THAN_ONE marker instead of the mapped object, so
            // callers can tell "exactly one" from "several". No row returns null.
            if (results.next()) {
                return MORE_THAN_ONE;
            }
            return first;
        } catch (RuntimeException e) {
            throw new SQLException("queryForOne failed: " + statement, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long queryForLong(String statement) throws SQLException {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(statement);
            // simpleQueryForLong reads the first column of the first row.
            return stmt.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw new SQLException("queryForLong failed: " + statement, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public long queryForLong(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(statement, EncryptCompiledStatement.toStringArgs(args));
            // An empty result gives 0 instead of an error, so a count over no rows and a query
            // with no match look the same.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } catch (RuntimeException e) {
            throw new SQLException("queryForLong failed: " + statement, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void close() {
        db.close();
    }

    @Override
    public void closeQuietly() {
        close();
    }

    @Override
    public boolean isClosed() {
        return !db.isOpen();
    }

    @Override
    public boolean isTableExists(String tableName) {
        // Matching on tbl_name in sqlite_master finds the table by its name; any matching row
        // counts as existing.
        Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
                new String[]{tableName});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Binds args to 1-based positions, choosing the bind call from the runtime type. Float and
     * Double are tested before Number because the Number branch binds as long. For example, {true,
     * 2.5f, null, "a"} becomes bindLong(1,1), bindDouble(2,2.5), bindNull(3), bindString(4,"a"). A
     * null array binds nothing.
     */
    private static void bindArgs(SQLiteStatement stmt, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                stmt.bindNull(index);
            } else if (arg instanceof Boolean) {
                stmt.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof byte[]) {
                stmt.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Float || arg instanceof Double) {
                stmt.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                stmt.bindLong(index, ((Number) arg).longValue());
            } else {
                stmt.bindString(index, arg.toString());
            }
        }
    }

    private static class NamedSavepoint implements Savepoint {
        private final String name;

        NamedSavepoint(String name) {
            this.name = name;
        }

        @Override
        public int getSavepointId() {
            // Every savepoint reports id 0; only the name distinguishes them.
            return 0;
        }

        @Override
        public String getSavepointName() {
            return name;
        }
    }
}
