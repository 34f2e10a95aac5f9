package com.bradania.library.develop.utils.security;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of text.
 */
public class Base64Util {

    /**
     * Base64 of the UTF-8 bytes, on one line (no wrapping), as the request sign needs.
     */
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
