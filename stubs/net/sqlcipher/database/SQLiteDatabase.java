/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, not served here; its native library does not
 * load on the JVM): a database handed on to android.database.sqlite.SQLiteDatabase. The password the
 * caller opens it with is taken but the file is stored unencrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

public class SQLiteDatabase {

    /** Accepted where the real library takes a cursor factory; the cursors made are always plain. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The real library loads its native code here; android.database.sqlite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(db.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
