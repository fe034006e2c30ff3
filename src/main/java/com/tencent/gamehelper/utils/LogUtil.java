package com.tencent.gamehelper.utils;

import com.tencent.gamehelper.BuildConfig;

import java.io.FileWriter;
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

    private static int logFileIndex = 0;

    private static String logFileName = "logUtil.log";

    /**
     * Levels are ordered by getType(), from v at 0 up to e at 4. Compare these numbers, not the
     * names, against minLogType.
     */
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
}
