// Stand-in for the MTA statistics SDK's settings (com.tencent.stat.StatConfig): records the
// settings the app hands it; sends nothing. Custom properties come from the map set here (the
// real SDK fetches them from its server), so an unknown key gives null.
package com.tencent.stat;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    public static final Map<String, Object> settings = new HashMap<>();
    public static final Map<String, String> customProperties = new HashMap<>();

    private static void record(String key, Object value) {
        synchronized (settings) {
            settings.put(key, value);
        }
    }

    public static void setInstallChannel(String channel) {
        record("installChannel", channel);
    }

    public static void setDebugEnable(boolean enable) {
        record("debug", enable);
    }

    public static void initNativeCrashReport(Context context, String dir) {
        record("nativeCrashReport", dir);
    }

    public static void setAutoExceptionCaught(boolean enable) {
        record("autoExceptionCaught", enable);
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        record("sendStrategy", strategy);
    }

    public static void setSendPeriodMinutes(int minutes) {
        record("sendPeriodMinutes", minutes);
    }

    public static void setEnableSmartReporting(boolean enable) {
        record("smartReporting", enable);
    }

    public static String getCustomProperty(String key) {
        synchronized (customProperties) {
            return customProperties.get(key);
        }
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
