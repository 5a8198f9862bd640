/*
 * Builds relative time labels from the gap between a timestamp and the current clock, checked from
 * the newest case down, with plain date patterns for older times.
 */
package cn.galbelor.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of posts and comments relative to now, and plain dates.
 */
public class DateFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd in this year, yyyy-MM-dd before.
     */
    public static String format(long ms) {
        long now = System.currentTimeMillis();
        long diff = now - ms;
        // A future time gives a negative gap and lands here as well.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // The same calendar day as now is also required. At 00:30, something from 23:50 is already
        // caught as 40 minutes, but something from 22:00, 2.5 hours back, falls through to the
        // yesterday case.
        if (diff < DAY && sameDay(then, today)) {
            return (diff / HOUR) + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        // The day exactly 24 hours back stands for yesterday.
        yesterday.setTimeInMillis(now - DAY);
        if (sameDay(then, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(ms));
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(ms));
        }
        return formatDate(ms);
    }

    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
