/*
 * Date helpers for log files: local midnight of the current day as epoch millis, and yyyy-MM-dd
 * strings for now or for a given instant.
 */
package com.youzan.mobile.zanloggercpp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The date format of the daily log file names (ZanLogger-yyyy-MM-dd.csv).
     */
    private static final String LOG_DATE_PATTERN = "yyyy-MM-dd";

    public static long getTodayZeroTimeStamp() {
        // Calendar.getInstance uses the default time zone, so clearing the time fields yields the
        // device's local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDate() {
        return getLogDate(System.currentTimeMillis());
    }

    public static String getLogDate(long millis) {
        return format(LOG_DATE_PATTERN, new Date(millis));
    }

    public static String format(String pattern, Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
