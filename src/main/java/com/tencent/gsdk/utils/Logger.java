package com.tencent.gsdk.utils;

import android.util.Log;

/**
 * The speed SDK's log. d, i, w and e always log; debug logs only while debug output is on
 * (SpeedManager.init and the cloud's "debuglog" switch it).
 */
public class Logger {
    private static final String TAG = "GSDK";
    private static volatile boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
