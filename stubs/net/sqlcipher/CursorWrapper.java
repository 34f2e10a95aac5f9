/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, not served here): passes every call to the
 * android.database.sqlite cursor it wraps.
 */
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
