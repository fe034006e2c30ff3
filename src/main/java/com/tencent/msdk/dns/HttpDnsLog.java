package com.tencent.msdk.dns;

import android.util.Log;

/**
 * The HTTP DNS log; debug lines only when debugEnabled (IS_DEBUG in the config).
 */
final class HttpDnsLog {
    private static final String TAG = "HttpDns";
    static boolean debugEnabled = false;

    static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
