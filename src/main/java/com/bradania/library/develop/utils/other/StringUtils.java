package com.bradania.library.develop.utils.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Formats epoch milliseconds given as text, e.g. ("1700000000000", "yyyy-MM-dd") gives
     * "2023-11-14" (local time zone). Text that is not a number gives "".
     */
    public static String getStrTime(String millis, String pattern) {
        long time;
        try {
            // trim allows surrounding spaces; a null millis is caught below and gives "", like
            // non-numeric text.
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        // An invalid pattern throws IllegalArgumentException, which is not caught here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
