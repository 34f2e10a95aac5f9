/*
 * Runs each query with SQLCipher's plain two-argument rawQuery, so callers get a null hook from
 * createCancellationHook and must not call cancel on it.
 */
package com.cyroza.im.db.encrypt.compat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Basic implementation without cancellation support; the hook is ignored.
 *
 */
public class BasicApiCompatibility implements ApiCompatibility {
    @Override
    public Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs,
                           CancellationHook cancellationHook) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public  CancellationHook createCancellationHook() {
            return null;
    }
}
