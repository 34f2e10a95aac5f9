/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, not served here; its native library does not
 * load on the JVM): the cursor a query returns, an ordinary Android cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
