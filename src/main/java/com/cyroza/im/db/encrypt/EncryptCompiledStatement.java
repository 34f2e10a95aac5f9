/*
 * Runs one ormlite statement on a sqlcipher database. setObject collects the arguments in a list.
 * The first of getColumnCount, getColumnName or runQuery runs rawQuery and keeps the cursor until
 * close, and once it exists setObject refuses new arguments. runUpdate and runExecute never use
 * the cursor; both go through execSql, which returns the changed-row count. The static converters
 * turn the collected objects into the argument types execSQL and rawQuery accept.
 */
package com.cyroza.im.db.encrypt;

import com.cyroza.im.db.encrypt.compat.ApiCompatibility;
import com.cyroza.im.db.encrypt.compat.BasicApiCompatibility;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseResults;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ormlite CompiledStatement over a sqlcipher SQLiteDatabase: arguments are collected by setObject
 * and bound when the statement runs (queries through rawQuery, the rest through execSQL).
 */
public class EncryptCompiledStatement implements CompiledStatement {

    /**
     * One shared instance serves every statement; each query gets its own cancellation hook from
     * it.
     */
    private static final ApiCompatibility apiCompatibility = new BasicApiCompatibility();

    private final String sql;
    private final SQLiteDatabase db;
    private final StatementType type;
    private final boolean cacheStore;
    private final List<Object> args = new ArrayList<>();
    private Cursor cursor;
    /**
     * Stays null until setMaxRows is called; null is handed on as 0.
     */
    private Integer max;
    private ApiCompatibility.CancellationHook cancellationHook;

    public EncryptCompiledStatement(String sql, SQLiteDatabase db, StatementType type, boolean cacheStore) {
        this.sql = sql;
        this.db = db;
        this.type = type;
        this.cacheStore = cacheStore;
    }

    @Override
    public int getColumnCount() throws SQLException {
        // Asking for column data runs the query if it has not run yet.
        return getCursor().getColumnCount();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getCursor().getColumnName(column);
    }

    @Override
    public DatabaseResults runQuery(ObjectCache objectCache) throws SQLException {
        // The statement type is checked before anything runs, so a wrong call runs no SQL.
        if (!type.isOkForQuery()) {
            throw new IllegalArgumentException("Cannot call query on a " + type + " statement");
        }
        return new EncryptDatabaseResults(getCursor(), objectCache, cacheStore, max == null ? 0 : max);
    }

    @Override
    public int runUpdate() throws SQLException {
        if (!type.isOkForUpdate()) {
            throw new IllegalArgumentException("Cannot call update on a " + type + " statement");
        }
        // This takes the same path as runExecute; the count comes from SELECT CHANGES().
        return execSql(db, sql, toSqlArgs(args.toArray()));
    }

    @Override
    public int runExecute() throws SQLException {
        if (!type.isOkForExecute()) {
            throw new IllegalArgumentException("Cannot call execute on a " + type + " statement");
        }
        return execSql(db, sql, toSqlArgs(args.toArray()));
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
            // Clearing the cursor lets setObject accept arguments again, and the next cursor
            // access runs the query anew.
            cursor = null;
        }
        cancellationHook = null;
    }

    @Override
    public void closeQuietly() {
        close();
    }

    @Override
    public void cancel() {
        // Has an effect only between the start of a query and close, while a hook exists.
        if (cancellationHook != null) {
            cancellationHook.cancel();
        }
    }

    @Override
    public void setObject(int parameterIndex, Object obj, SqlType sqlType) throws SQLException {
        if (cursor != null) {
            throw new SQLException("Query already run. Cannot add argument values.");
        }
        // The list grows with nulls up to the index: setObject(2, x) on an empty list gives [null,
        // null, x]. Any gap left null reaches rawQuery as a null argument.
        while (args.size() <= parameterIndex) {
            args.add(null);
        }
        args.set(parameterIndex, obj);
    }

    /**
     * Applied to the results, not as SQL: the statement may already end with LIMIT/OFFSET
     * (queryForFirst sets 1 on any query).
     */
    @Override
    public void setMaxRows(int max) {
        this.max = max;
    }

    @Override
    public void setQueryTimeout(long millis) {
        // SQLite has no statement timeout
    }

    private Cursor getCursor() throws SQLException {
        if (cursor == null) {
            try {
                // The hook is made before rawQuery so that cancel can reach the running query.
                cancellationHook = apiCompatibility.createCancellationHook();
                cursor = apiCompatibility.rawQuery(db, sql, toStringArgs(args.toArray()), cancellationHook);
            } catch (RuntimeException e) {
                // android.database.SQLException, or IllegalArgumentException for a null argument
                throw new SQLException("Problems executing Android query: " + sql, e);
            }
        }
        return cursor;
    }

    /**
     * Runs an update/delete/DDL statement; the number of rows it changed.
     */
    static int execSql(SQLiteDatabase db, String sql, Object[] args) throws SQLException {
        SQLiteStatement changes = null;
        try {
            db.execSQL(sql, args);
            // execSQL returns no count, so CHANGES() is read right after on the same database. It
            // gives the rows changed by the last INSERT, UPDATE or DELETE; an UPDATE that matched
            // 3 rows gives 3.
            changes = db.compileStatement("SELECT CHANGES()");
            return (int) changes.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw new SQLException("Problems executing Android statement: " + sql, e);
        } finally {
            // changes is still null when execSQL threw, so there is nothing to close then.
            if (changes != null) {
                changes.close();
            }
        }
    }

    /**
     * Arguments for execSQL: booleans as 1/0, numbers, strings and byte arrays as they are.
     */
    static Object[] toSqlArgs(Object[] args) {
        if (args == null) {
            // A null array becomes an empty one, so the statement runs without bound values.
            return new Object[0];
        }
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                // SQLite has no boolean type, so true is bound as 1 and false as 0.
                out[i] = (Boolean) arg ? 1L : 0L;
            } else if (arg == null || arg instanceof Number || arg instanceof byte[] || arg instanceof String) {
                out[i] = arg;
            } else {
                // Any other type, such as an enum or a Date, is bound as its toString text.
                out[i] = arg.toString();
            }
        }
        return out;
    }

    /**
     * Arguments for rawQuery, which binds strings only; booleans become "1"/"0".
     */
    static String[] toStringArgs(Object[] args) {
        if (args == null) {
            return new String[0];
        }
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                // "1" and "0" match the 1 and 0 that toSqlArgs writes for booleans.
                out[i] = (Boolean) arg ? "1" : "0";
            } else {
                out[i] = arg == null ? null : arg.toString();
            }
        }
        return out;
    }
}
