/*
 * Time helpers that turn epoch milliseconds and durations into text, mostly Chinese relative
 * labels, and that schedule or cancel reminder alarms opening DialogActivity. The relative labels
 * and isToday add a clock offset stored in GlobalPreferences under long_time_stamp, which
 * syncServerTime computes from an NTP query, so they use whatever offset the last sync stored.
 * Reminder alarms are told apart by their intent type, set to an id or an occurrence time, so
 * cancelReminder must rebuild the same types that scheduleAlarm or setReminder used. New ids come
 * from a counter kept under alarm_clock_id_add_step.
 */
package com.tencent.gamehelper.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.DialogActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Splits a duration in seconds into {days, hours, minutes, seconds}: 90061 gives {1, 1, 1, 1},
     * since 86400 + 3600 + 60 + 1 = 90061.
     */
    public static int[] splitDuration(long duration) {
        int[] time = new int[4];
        time[0] = (int) (duration / (24 * 3600));
        time[1] = (int) ((duration - time[0] * 24 * 3600) / (3600));
        time[2] = (int) ((duration - time[0] * 24 * 3600 - time[1] * 3600) / 60);
        time[3] = (int) (duration - time[0] * 24 * 3600 - time[1] * 3600 - time[2] * 60);
        LogUtil.d("", Arrays.toString(time));
        return time;
    }

    /**
     * Compares calendar fields of now and the creation time rather than elapsed time, so 10:59
     * against 11:01 on the same day reads as 1 hour ago. Yesterday and the day before need the
     * same year and month, so a gap across a month boundary falls through to the formatted date.
     * Negative input gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeTime(long createTimeLong, SimpleDateFormat formatter) {
        String createTimeString = "";
        if (createTimeLong < 0) return createTimeString;
        // Wall clock plus the stored offset stands in for server time.
        long now = System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp");

        Calendar nowInstance = Calendar.getInstance();
        nowInstance.setTimeInMillis(now);
        Calendar createInstance = Calendar.getInstance();
        createInstance.setTimeInMillis(createTimeLong);
        Date createTimeDate = new Date(createTimeLong);

        int year = nowInstance.get(Calendar.YEAR) - createInstance.get(Calendar.YEAR);
        int month = nowInstance.get(Calendar.MONTH) - createInstance.get(Calendar.MONTH);
        int day = nowInstance.get(Calendar.DAY_OF_YEAR) - createInstance.get(Calendar.DAY_OF_YEAR);
        int hour = nowInstance.get(Calendar.HOUR_OF_DAY) - createInstance.get(Calendar.HOUR_OF_DAY);

        if (year == 0 && month == 0 && day == 1) {
            createTimeString = "昨天";
        } else if (year == 0 && month == 0 && day == 2) {
            createTimeString = "前天";
        } else if (year == 0 && month == 0 && day == 0 && hour > 0) {
            createTimeString = hour + "小时前";
        } else {
            // With hour 0, a creation minute later than now's still counts as just now; a negative
            // hour fails both checks and shows the formatted date.
            int minute = nowInstance.get(Calendar.MINUTE) - createInstance.get(Calendar.MINUTE);
            if (year == 0 && month == 0 && day == 0 && hour == 0 && minute > 0) {
                createTimeString = minute + "分钟前";
            } else if (year == 0 && month == 0 && day == 0 && hour == 0 && minute <= 0) {
                createTimeString = "刚刚";
            } else {
                // A null formatter falls back to yyyy-MM-dd HH:mm:ss, here and in
                // formatRelativeDate.
                if (formatter == null) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                createTimeString = formatter.format(createTimeDate);
            }
        }

        return createTimeString;
    }

    /**
     * Within a day it uses elapsed seconds rather than calendar fields: 150 s gives 2 minutes ago,
     * 7300 s gives 2 hours ago, and under 60 s is just now. Future times and gaps of a day or more
     * use calendar day differences, with the same year-and-month rule as formatRelativeTime.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeDate(long createTimeLong, SimpleDateFormat formatter) {
        String createTimeString = "";
        if (createTimeLong < 0) return createTimeString;
        long now = System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp");
        long sub = (now - createTimeLong) / 1000;

        if (sub < 86400 && sub >= 0) {
            // 一天内
            if (sub < 60) {
                createTimeString = "刚刚";
            } else if (sub < 3600) {
                createTimeString = sub / 60 + "分钟前";
            } else {
                createTimeString = sub / 3600 + "小时前";
            }
        } else {
            // 一天以外的情况
            Calendar nowInstance = Calendar.getInstance();
            nowInstance.setTimeInMillis(now);
            Calendar createInstance = Calendar.getInstance();
            createInstance.setTimeInMillis(createTimeLong);
            Date createTimeDate = new Date(createTimeLong);

            int year = nowInstance.get(Calendar.YEAR) - createInstance.get(Calendar.YEAR);
            int month = nowInstance.get(Calendar.MONTH) - createInstance.get(Calendar.MONTH);
            int day = nowInstance.get(Calendar.DAY_OF_YEAR) - createInstance.get(Calendar.DAY_OF_YEAR);

            if (year == 0 && month == 0 && day == 1) {
                createTimeString = "昨天";
            } else if (year == 0 && month == 0 && day == 2) {
                createTimeString = "前天";
            } else {
                if (formatter == null) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                createTimeString = formatter.format(createTimeDate);
            }
        }

        return createTimeString;
    }

    /**
     * Uses the device clock without the server offset; month index 2 and day 5 append 0205 to the
     * year.
     */
    public static String currentDateKey() {
        Calendar instance = Calendar.getInstance();
        // Month is zero-based; month and day are zero-padded to two digits so each day has its
        // own key.
        return "" + instance.get(Calendar.YEAR) +
                String.format(Locale.US, "%02d%02d", instance.get(Calendar.MONTH),
                        instance.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * When NetworkUtils reports no network nothing runs and the stored offset is kept. With async
     * true the query runs as a low-priority ThreadManager task; otherwise it blocks the calling
     * thread.
     */
    public static void syncServerTime(boolean async) {
        Context context = PushManager.getInstance().getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //通过 NTP 计算本地时间与标准时间的偏差
                    NtpClient client = new NtpClient();
                    if (client.queryNtpServer("pool.ntp.org", 5000)) {
                        // Adds the elapsed-realtime span since the sync mark to the reported
                        // server time, which avoids the wall clock; its difference from
                        // currentTimeMillis is the offset the formatters add.
                        long now = client.getServerTime() + SystemClock.elapsedRealtime() - client.getSyncElapsedTime();
                        long delta = now - System.currentTimeMillis();
                        GlobalPreferences.getInstance().putLong("long_time_stamp", delta);
                    } else {
                        // A failed query resets the offset to 0, so later labels use the device
                        // clock alone.
                        GlobalPreferences.getInstance().putLong("long_time_stamp", 0L);
                    }
                }
            };
            if (async) {
                ThreadManager.getInstance().postLowPriority(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * The MM月dd formatter only applies to older times, so a 月 in the result marks the date form
     * and is swapped for a dash to give MM-dd. Yesterday and the day before get the clock time
     * after a tab, and hour, minute and just-now labels become plain HH:mm.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatChatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat timeFormat;
        String result = formatRelativeTime(time, new SimpleDateFormat("MM月dd"));
        if (result.contains("月")) result = result.replace("月", "-");
        else if ("昨天".equals(result)) {
            timeFormat = new SimpleDateFormat("HH:mm");
            result = result + "\t" + timeFormat.format(date);
        } else if ("前天".equals(result)) {
            timeFormat = new SimpleDateFormat("HH:mm");
            result = result + "\t" + timeFormat.format(date);
        } else if ("大前天".equals(result))
            result = new SimpleDateFormat("MM-dd HH:mm").format(date);
        else {
            result = new SimpleDateFormat("HH:mm").format(date);
        }
        return result;
    }

    /**
     * A null or empty pattern gives an empty string; the pattern is applied with the default
     * locale.
     */
    public static String formatTime(long time, String format) {
        String result = "";
        Date date = new Date(time);
        if (format != null && !TextUtils.isEmpty(format)) {
            result = new SimpleDateFormat(format).format(date);
        }
        return result;
    }

    /**
     * Takes seconds, multiplied by 1000 here, unlike formatTimestampWithFormat, which takes
     * milliseconds. Any failure, such as a bad pattern, gives an empty string.
     */
    public static String formatTimestamp(long timeStamp, String format) {
        String date = "";
        try {
            date = new SimpleDateFormat(format). format(new Timestamp(timeStamp * 1000));
        }catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Checks the same calendar day against offset-corrected now; YEAR is compared too because
     * DAY_OF_YEAR repeats every year, and negative input is false.
     */
    public static boolean isToday(long time) {
        if (time < 0) return false;
        Calendar nowInstance = Calendar.getInstance();
        nowInstance.setTimeInMillis(System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp"));
        Calendar createInstance = Calendar.getInstance();
        createInstance.setTimeInMillis(time);
        return nowInstance.get(Calendar.YEAR) == createInstance.get(Calendar.YEAR) &&
                nowInstance.get(Calendar.MONTH) == createInstance.get(Calendar.MONTH) &&
                nowInstance.get(Calendar.DAY_OF_YEAR) == createInstance.get(Calendar.DAY_OF_YEAR);
    }

    public static long scheduleReminder(Context context, long id, long time, long deadline,
                                        int repeatType, String title, String content, String url,
                                        final boolean needLogin) {
        return scheduleAlarm(context, id, time, deadline, repeatType, title, content, url, null, needLogin);
    }

    /**
     * Home reminders carry the function as JSON instead of a URL, so a null function is rejected
     * before anything is scheduled.
     */
    public static long scheduleHomeReminder(Context context, long id, long time, long deadline,
                                            int repeatType, String title, String content,
                                            ButtonInfo function, final boolean needLogin) {
        if (function == null) {
            throw new IllegalArgumentException("HomePageFunction couldn't be null!");
        }
        return scheduleAlarm(context, id, time, deadline, repeatType, title, content, null, function, needLogin);
    }

    /**
     * Returns 0 without scheduling when time is after deadline. Otherwise it returns the id used
     * as the intent type, even when no alarm ends up set, as for a one-shot time under 10 s ahead
     * or a repeatType outside 0 to 3.
     */
    private static long scheduleAlarm(Context context, long id, long time, long deadline,
                                      int repeatType, String title, String content, String url,
                                      ButtonInfo function, final boolean needLogin) {
        if (time > deadline) {
            return 0;
        }
        long timestamp;
        if (id == 0) {
            // Without an id, one is made from the time plus an incremented persisted counter:
            // counter 4 and time T give T + 5 and store 5, so two reminders at the same time still
            // get different types.
            int stepOfAdd = GlobalPreferences.getInstance().getInt("alarm_clock_id_add_step");
            timestamp = time + ++stepOfAdd;
            GlobalPreferences.getInstance().putInt("alarm_clock_id_add_step", stepOfAdd);
        } else {
            timestamp = id;
        }
        int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        Intent intent = new Intent(context, DialogActivity.class);
        // PendingIntents match on the intent's type but not its extras, so each id gets its own
        // PendingIntent under request code 0. FLAG_UPDATE_CURRENT replaces the extras when the
        // same id is scheduled again.
        intent.setType(String.valueOf(timestamp));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deadline", deadline);
        intent.putExtra("repeatType", repeatType);
        intent.putExtra("gameId", gameId);
        intent.putExtra("remindTitle", title);
        intent.putExtra("remindContent", content);
        if (function != null) {
            intent.putExtra("homePageFunction", function.toJsonString());
        } else {
            intent.putExtra("remindUrl", url);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeatType == 0) {
            // One-shot alarms are set only when at least 10 s ahead; earlier times schedule
            // nothing.
            if (time >= (System.currentTimeMillis() + 10000)) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        } else if (repeatType == 1){
            long day = 24 * 3600 * 1000;
            long nextTime = time;
            // Steps forward whole days until the first run is at least 10 s ahead, keeping the
            // clock time: a time three and a half days past starts half a day from now.
            while (nextTime < System.currentTimeMillis() + 10000) {
                nextTime += day;
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime, day, pendingIntent);
        } else if (repeatType == 2){
            long week = 7 * 24 * 3600 * 1000;
            long nextTime = time;
            while (nextTime < System.currentTimeMillis() + 10000) {
                nextTime += week;
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime, week, pendingIntent);
        } else if (repeatType == 3){
            // setRepeating takes a fixed interval, which months lack, so each month from time
            // through the deadline gets its own one-shot alarm typed with that occurrence's time.
            Calendar occurrence = Calendar.getInstance();
            occurrence.setTimeInMillis(time);
            Calendar deadlineDate = Calendar.getInstance();
            deadlineDate.setTimeInMillis(deadline);

            // A deadline more than one calendar year later is pulled back to the next year and the
            // start's month, keeping its day and time, which caps the series at 13 occurrences.
            if (deadlineDate.get(Calendar.YEAR) - occurrence.get(Calendar.YEAR) > 1) {
                deadlineDate.set(Calendar.YEAR, occurrence.get(Calendar.YEAR) + 1);
                deadlineDate.set(Calendar.MONTH, occurrence.get(Calendar.MONTH));
            }
            while(occurrence.compareTo(deadlineDate) <= 0) {
                intent = new Intent(context, DialogActivity.class);
                intent.setType(String.valueOf(occurrence.getTimeInMillis()));
                intent.putExtra("remindTitle", title);
                intent.putExtra("remindContent", content);
                if (function != null) {
                    intent.putExtra("homePageFunction", function.toJsonString());
                } else {
                    intent.putExtra("remindUrl", url);
                }
                intent.putExtra("repeatType", repeatType);
                intent.putExtra("gameId", gameId);
                intent.putExtra("deadline", deadlineDate.getTimeInMillis());
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Occurrences under 10 s ahead are skipped but still advance the loop.
                // Calendar.add moves day 31 to a shorter month's last day, and later months keep
                // that day.
                if (occurrence.getTimeInMillis() >= (System.currentTimeMillis() + 10000)) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, occurrence.getTimeInMillis(), pendingIntent);
                }
                occurrence.add(Calendar.MONTH, 1);
            }
        }
        return timestamp;
    }

    /**
     * Sets one alarm at timestamp with no deadline or 10-second check. The type equals timestamp,
     * so cancelReminder with that timestamp and a non-monthly repeatType removes it.
     */
    public static void setReminder(Context context, long timestamp, String title, String content, String url, int gameId) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.setType(String.valueOf(timestamp));
        intent.putExtra("remindTitle", title);
        intent.putExtra("remindContent", content);
        intent.putExtra("remindUrl", url);
        intent.putExtra("repeatType", 0);
        intent.putExtra("gameId", gameId);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
    }

    public static void cancelReminder(Context context, long timestamp, long startTime, final long deadline, int repeatType, final boolean needLogin) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Monthly alarms are cancelled by rebuilding every occurrence type from startTime up to the
        // deadline, so startTime and deadline must match those used when scheduling.
        if (repeatType == 3) {
            Calendar occurrence = Calendar.getInstance();
            occurrence.setTimeInMillis(startTime);
            Calendar deadlineDate = Calendar.getInstance();
            deadlineDate.setTimeInMillis(deadline);

            // Applies the same deadline cap as scheduleAlarm so that the same occurrence types are
            // rebuilt.
            if (deadlineDate.get(Calendar.YEAR) - occurrence.get(Calendar.YEAR) > 1) {
                deadlineDate.set(Calendar.YEAR, occurrence.get(Calendar.YEAR) + 1);
                deadlineDate.set(Calendar.MONTH, occurrence.get(Calendar.MONTH));
            }
            while (occurrence.compareTo(deadlineDate) <= 0) {
                Intent intent = new Intent(context, DialogActivity.class);
                intent.setType(String.valueOf(occurrence.getTimeInMillis()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                occurrence.add(Calendar.MONTH, 1);
            }
        } else {
            // Only the type matters for the match; extras and flags play no part in PendingIntent
            // matching.
            Intent intent = new Intent(context, DialogActivity.class);

            intent.setType(String.valueOf(timestamp));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Takes milliseconds; a null format throws.
     */
    public static String formatTimestampWithFormat(long timeStamp, SimpleDateFormat format) {
        return format.format(new Date(timeStamp));
    }
}
