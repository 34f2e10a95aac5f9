/*
 * Error-level logging; a null message is logged as the text "null".
 */
package com.cyroza.utils;

import android.util.Log;

/**
 * Logging.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
