package com.cyroza.module.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting on the device clock.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat per call, since the class is not thread-safe; default locale and
        // time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The current device time in the given pattern.
     */
    public static String getDate(String pattern) {
        return format(new Date(), pattern);
    }
}
