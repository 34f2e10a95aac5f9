/*
 * Reads a whole asset file as text through the application context from UtilsBase, copying it in 4
 * KB chunks into memory and decoding the bytes as UTF-8.
 */
package com.bradania.library.develop.utils.file;

import android.util.Log;

import com.bradania.library.develop.base.UtilsBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil extends UtilsBase {

    private static final String TAG = "FileUtil";

    /**
     * Reads a whole file from assets as UTF-8 text; returns "" when it cannot be read.
     */
    public static String getFromAssets(String fileName) {
        InputStream in = null;
        try {
            in = getContext().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream, and each pass copies just the len bytes read,
            // so a short last chunk adds no stale buffer bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read assets/" + fileName + " failed", e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
