package com.cyroza.module.im.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * "a/b/photo.jpg" gives "photo"; a name without a dot is returned whole; null gives "".
     */
    public static String getFileNameWithoutSuffix(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file behind a picked Uri: a file:// Uri is the file itself; a content:// Uri is copied, under the
     * name the provider gives, into the cache (the SDK reads a file path). Null when it cannot be read.
     */
    public static File fromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A path that is a directory or does not exist gives null.
            return file.isFile() ? file : null;
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column 0 is DISPLAY_NAME, the only column requested.
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            // Fallback when the provider gives no name: the last path segment, or "file" when
            // there is none.
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        // A fresh directory per call, named by the current millis, so two picks with the same name
        // do not overwrite each other; if it already exists, mkdirs returns false and the result
        // is null.
        File dir = new File(context.getCacheDir(), "im-send/" + System.currentTimeMillis());
        // getName() drops any path separators in the provider's name, so the copy stays inside
        // dir.
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null || !dir.mkdirs()) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return copy;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
