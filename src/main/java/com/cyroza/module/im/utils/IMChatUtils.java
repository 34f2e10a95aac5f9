package com.cyroza.module.im.utils;

import android.text.TextUtils;

import com.cyroza.module.im.IMWorkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for chat rows: the peer of a single chat and display times.
 */
public class IMChatUtils {

    /**
     * A single chat's group id is "&lt;smaller uid&gt;_&lt;larger uid&gt;"; this returns the uid that is not the
     * logged-in IM uid. An id without "_" is returned as is.
     */
    public static String getSenderIdforGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId) || !groupId.contains("_")) {
            // Null, empty, and ids without "_" (not a single chat) are returned unchanged.
            return groupId;
        }
        // The logged-in uid as text, compared with each part.
        String me = String.valueOf(IMWorkManager.getInstance().getImId());
        String[] ids = groupId.split("_");
        // Example: own uid 1002 and "1001_1002" give "1001"; empty parts, as in "_1002", are
        // skipped.
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && !id.equals(me)) {
                return id;
            }
        }
        // Reached when every part is the own uid, as in "1002_1002"; the first part is returned.
        return ids[0];
    }

    /**
     * Time of a conversation row: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd".
     */
    public static String getConversationTimeText(long sendTime) {
        // 0 or negative means no time; the row shows nothing.
        if (sendTime <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(sendTime);
        // 1 is yesterday; a future time gives a negative value and falls through to the year
        // checks.
        int dayDiff = dayDiff(now, then);
        if (dayDiff == 0) {
            return format(sendTime, "HH:mm");
        } else if (dayDiff == 1) {
            return "昨天";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(sendTime, "MM-dd");
        }
        return format(sendTime, "yyyy-MM-dd");
    }

    /**
     * Time separator in the message list: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String getMessageTimeText(long sendTime) {
        // Unlike the conversation row, 0 is not special here; it is formatted like any other time.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(sendTime);
        int dayDiff = dayDiff(now, then);
        if (dayDiff == 0) {
            return format(sendTime, "HH:mm");
        } else if (dayDiff == 1) {
            return "昨天 " + format(sendTime, "HH:mm");
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(sendTime, "MM-dd HH:mm");
        }
        return format(sendTime, "yyyy-MM-dd HH:mm");
    }

    /** Whole calendar days from then to now (0 = same day). */
    private static int dayDiff(Calendar now, Calendar then) {
        Calendar a = (Calendar) now.clone();
        Calendar b = (Calendar) then.clone();
        // Clearing the time fields leaves only the local date, so 23:59 yesterday and 00:01 today
        // are one day apart.
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs a 23 h or 25 h day at a daylight-saving change: 71 h between midnights
        // is 2.96 days, rounded to 3.
        return (int) Math.round((a.getTimeInMillis() - b.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
