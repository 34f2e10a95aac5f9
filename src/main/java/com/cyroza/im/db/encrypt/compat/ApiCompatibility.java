package com.cyroza.im.db.encrypt.compat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements compatibility methods for different versions of the Android
 * platform.
 *
 */
public interface ApiCompatibility {
    /**
     * Creates a CancellationHook object that can be passed to rawQuery.
     *
     * @return The CancellationHook, or <code>null</code> if cancellation is not supported.
     */
    public CancellationHook createCancellationHook();

    /**
     * Runs an SQL query, optionally using a
     * {@link CancellationHook} to allow the query to be cancelled.
     * @param sql     The SQL query to run.
     * @param cancellationHook A hook that can be used to cancel the operation, nullable.
     */
    public Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs,
                           CancellationHook cancellationHook);

    /**
     * An object that can be used to cancel database operations.
     */
    public interface CancellationHook {
        /**
         * Cancels the ongoing database operation.
         */
        public void cancel();
    }
}
