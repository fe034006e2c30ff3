package com.tencent.gamehelper.utils;

import android.content.Context;

/**
 * Reminder alarms for web pages; DateUtils2 schedules and cancels them.
 */
public class AlarmUtils {

    /**
     * Returns the alarm id (0 when start is after end).
     */
    public static long setAlarm(Context context, long alarmId, long startTime, long endTime, int repeatType,
                                String title, String content, String url, boolean needLogin) {
        return DateUtils2.scheduleReminder(context, alarmId, startTime, endTime, repeatType, title, content, url, needLogin);
    }

    public static void cancelAlarm(Context context, long alarmId, long startTime, long endTime, int repeatType,
                                   boolean needLogin) {
        DateUtils2.cancelReminder(context, alarmId, startTime, endTime, repeatType, needLogin);
    }
}
