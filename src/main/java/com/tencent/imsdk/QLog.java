package com.tencent.imsdk;

import android.util.Log;

/**
 * The SDK's log: tag, level of detail (1 = always shown) and text, written to the Android log.
 */
public class QLog {
    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, int level, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, int level, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, msg);
    }
}
