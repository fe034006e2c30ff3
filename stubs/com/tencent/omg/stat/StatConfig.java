// Stand-in for the player's MTA statistics SDK settings (com.tencent.omg.stat.StatConfig):
// records the settings; sends nothing.
package com.tencent.omg.stat;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    public static final Map<String, Object> settings = new HashMap<>();

    private static void record(String key, Object value) {
        synchronized (settings) {
            settings.put(key, value);
        }
    }

    public static void setInstallChannel(String channel) {
        record("installChannel", channel);
    }

    public static void setMaxStoreEventCount(int count) {
        record("maxStoreEventCount", count);
    }

    public static void setMaxSendRetryCount(int count) {
        record("maxSendRetryCount", count);
    }

    public static void setMaxBatchReportCount(int count) {
        record("maxBatchReportCount", count);
    }

    public static void setCustomUserId(Context context, String userId) {
        record("customUserId", userId);
    }

    public static void setAutoExceptionCaught(boolean enable) {
        record("autoExceptionCaught", enable);
    }

    public static void setDebugEnable(boolean enable) {
        record("debug", enable);
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        record("sendStrategy", strategy);
    }

    /**
     * The device's id for statistics: the Android id.
     */
    public static String getMid(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
