/*
 * Wraps android.util.Log with a global switch, a minimum level and an optional copy to a daily
 * file. The public d, info and error methods all go through write, which filters, appends any
 * stack trace, prints through the matching Log method and then calls writeFile when file output is
 * on. Both switches are read from BuildConfig when the class loads.
 */
package com.tencent.gamehelper.utils;

import com.tencent.gamehelper.BuildConfig;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LogUtil {
    /**
     * 当前日志打印的开关
     * {@link BuildConfig#LogUtil_ON}
     */
    private static Boolean debugEnabled = BuildConfig.LogUtil_ON;

    private static Boolean writeToFile = BuildConfig.LogUtil_WriteToFile;

    /**
     * 最小能够被显示的类型的级别
     */
    private static LogType minLogType = LogType.v;

    private static String logDir = "/sdcard/";

    /**
     * Part of the file name: with index 0 the file in logDir is named <yyyy-MM-dd>_0_logUtil.log.
     */
    private static int logFileIndex = 0;

    private static String logFileName = "logUtil.log";

    public static enum LogType {
        v(0),
        d(1),
        i(2),
        w(3),
        e(4);

        private int type;

        public int getType() {
            return type;
        }

        private LogType(int i) {
            type = i;
        }
    }

    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static FileWriter fileWriter = null;
    private static final String DEFAULT_TAG = "LogUtil";

    public static void d(String tag, String msg) {
        write(LogType.d, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(LogType.i, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(LogType.e, tag, msg, t);
    }

    /**
     * Prints when the switch is on and the type is at least minLogType; with writeToFile the line
     * also goes to the day's file in logDir.
     */
    private static void write(LogType type, String tag, String msg, Throwable t) {
        // Example: with minLogType w (3), a d message (1) is dropped before anything is printed or
        // written.
        if (!debugEnabled || type.getType() < minLogType.getType()) {
            return;
        }
        // A null message prints as the text null instead of failing.
        String text = msg == null ? "null" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        switch (type) {
            case v:
                Log.v(tag, text);
                break;
            case d:
                Log.d(tag, text);
                break;
            case i:
                Log.i(tag, text);
                break;
            case w:
                Log.w(tag, text);
                break;
            default:
                Log.e(tag, text);
                break;
        }
        if (writeToFile) {
            writeFile(type, tag, text);
        }
    }

    /**
     * Synchronized because fileWriter and both SimpleDateFormat fields are shared statics, and
     * SimpleDateFormat is not thread-safe.
     */
    private static synchronized void writeFile(LogType type, String tag, String text) {
        java.util.Date now = new java.util.Date();
        File file = new File(logDir, dateFormat.format(now) + "_" + logFileIndex + "_" + logFileName);
        try {
            // The file is opened in append mode and closed again for every line, so no handle
            // stays open between calls. If opening fails, fileWriter stays null and the finally
            // block skips it.
            fileWriter = new FileWriter(file, true);
            fileWriter.write(timeFormat.format(now) + " " + type.name() + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            // File errors only produce a warning and never reach the caller.
            Log.w(DEFAULT_TAG, "log file write failed: " + e.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
                fileWriter = null;
            }
        }
    }
}
