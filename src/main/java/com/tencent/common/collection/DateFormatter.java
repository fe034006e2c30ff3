package com.tencent.common.collection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for lists: "HH:mm" for today, "MM-dd" or "MM-dd HH:mm" for other days.
 */
public class DateFormatter {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The start of the given day in milliseconds, as text. Rows keep their times as longs, so
     * "f_time > ?" with this value selects that day and later.
     */
    public static String format(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return String.valueOf(c.getTimeInMillis());
    }

    public static String formatTime(long time) {
        return format(time, "HH:mm");
    }

    public static String formatDate(long time) {
        return format(time, "MM-dd");
    }

    public static String formatDateTime(long time) {
        return format(time, "MM-dd HH:mm");
    }

    /**
     * The local day of the time as year * 1000 + day of year, so two times on the same day give
     * the same number.
     */
    public static int getDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }
}
