/*
 * Exposes a sqlcipher cursor to ormlite's row mapping as DatabaseResults. Forward navigation
 * (next, moveRelative, last) funnels through moveAbsolute, which refuses positions at or past
 * rowCount(), so maxRows can hide trailing rows without changing the cursor. Typed getters read
 * the cursor column directly, with small conversions for booleans, chars and bytes. Two column
 * types fail on purpose because dates and decimals are stored as strings. The object cache is
 * always offered for retrieval but only for storing when cacheStore is set.
 */
package com.cyroza.im.db.encrypt;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.DatabaseResults;

import net.sqlcipher.Cursor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * ormlite DatabaseResults over a sqlcipher cursor.
 */
public class EncryptDatabaseResults implements DatabaseResults {

    private final Cursor cursor;
    private final ObjectCache objectCache;
    private final boolean cacheStore;
    /**
     * Rows visible through these results; 0 = all rows of the cursor.
     */
    private final int maxRows;

    public EncryptDatabaseResults(Cursor cursor, ObjectCache objectCache, boolean cacheStore, int maxRows) {
        this.cursor = cursor;
        this.objectCache = objectCache;
        this.cacheStore = cacheStore;
        this.maxRows = maxRows;
    }

    /**
     * Caps the cursor count at maxRows when the cap is positive and smaller. A 10-row cursor gives
     * 3 with maxRows 3, and 10 with maxRows 0 or 20.
     */
    private int rowCount() {
        int count = cursor.getCount();
        return maxRows > 0 && maxRows < count ? maxRows : count;
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public boolean first() {
        // first and previous go straight to the cursor, so only the forward moves and last apply
        // the maxRows cap.
        return cursor.moveToFirst();
    }

    @Override
    public boolean previous() {
        return cursor.moveToPrevious();
    }

    @Override
    public boolean next() {
        // From the initial position -1 this asks for row 0, so next() works as the first step of a
        // loop.
        return moveAbsolute(cursor.getPosition() + 1);
    }

    @Override
    public boolean last() {
        // With 10 rows and maxRows 3, this moves to index 2; on an empty cursor it asks for
        // position -1.
        return moveAbsolute(rowCount() - 1);
    }

    @Override
    public boolean moveRelative(int offset) {
        return moveAbsolute(cursor.getPosition() + offset);
    }

    @Override
    public boolean moveAbsolute(int position) {
        // A position beyond the visible rows returns false without moving the cursor, so the
        // current row stays readable.
        if (position >= rowCount()) {
            return false;
        }
        return cursor.moveToPosition(position);
    }

    @Override
    public int findColumn(String columnName) throws SQLException {
        // Tries the plain name first, then the backquoted form: for "id", it tries "id" and then
        // "`id`".
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            // the select may name the column escaped
            index = cursor.getColumnIndex("`" + columnName + "`");
        }
        if (index < 0) {
            throw new SQLException("Unknown field '" + columnName + "' from the Android sqlite cursor");
        }
        return index;
    }

    @Override
    public String getString(int column) {
        return cursor.getString(column);
    }

    @Override
    public boolean getBoolean(int column) {
        // A NULL column reads as false; any non-zero number reads as true.
        return !cursor.isNull(column) && cursor.getShort(column) != 0;
    }

    @Override
    public char getChar(int column) {
        String string = cursor.getString(column);
        // NULL and empty strings both give char 0; otherwise only the first character is used.
        return string == null || string.isEmpty() ? 0 : string.charAt(0);
    }

    @Override
    public byte getByte(int column) {
        // Narrowing from short keeps only the low 8 bits, so 300 becomes 44.
        return (byte) cursor.getShort(column);
    }

    @Override
    public byte[] getBytes(int column) {
        return cursor.getBlob(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        // dates are stored as strings (SqliteAndroidDatabaseType)
        throw new SQLException("timestamp columns are not supported, dates are stored as strings");
    }

    @Override
    public InputStream getBlobStream(int column) {
        return new ByteArrayInputStream(cursor.getBlob(column));
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        throw new SQLException("BigDecimal columns are not supported, they are stored as strings");
    }

    @Override
    public Object getObject(int column) {
        // Picks the Java type from the column's SQLite storage type: integers become Long and
        // floats become Double. NULL and any other type fall to the default and give null.
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(column);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(column);
            default:
                return null;
        }
    }

    @Override
    public boolean wasNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public ObjectCache getObjectCacheForRetrieve() {
        return objectCache;
    }

    @Override
    public ObjectCache getObjectCacheForStore() {
        // Returning null when cacheStore is false keeps mapped rows out of the cache while still
        // allowing lookups through getObjectCacheForRetrieve.
        return cacheStore ? objectCache : null;
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public void closeQuietly() {
        close();
    }
}
