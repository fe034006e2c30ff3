/*
 * Static helpers that send custom key-value events through StatService. Every overload ends in
 * traceEvent(event, properties, uin), which fills in a Properties object, adds a uin key when one
 * is given and copies the shared common properties over it before reporting. Overloads without the
 * flag include defaultUin.
 */
package com.tencent.common.collection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 一句话功能简述:埋点,封装使用MTA
 */
public class MtaHelper {
    private static Context context;
    /**
     * Added as the uin property when a caller asks for it; if null or empty, no uin key is sent.
     */
    private static String defaultUin;

    /**
     * Copied into every event after the uin, so a same-named key here replaces the caller's value.
     */
    private static Properties commonProperties;

    public static boolean debugEnabled = false;

    private static void addCommonProperties(Properties properties) {
        if (commonProperties != null) {
            for (Object key : commonProperties.keySet()) {
                // Only String keys are copied; other key types in the table are skipped.
                if (key instanceof String) {
                    String keyName = (String) key;
                    properties.setProperty(keyName, commonProperties.getProperty(keyName));
                }
            }
        }
    }

    public static void traceEvent(String event) {
        traceEvent(event, null);
    }

    public static void traceEvent(String event, Properties properties) {
        traceEventWithUin(event, properties, true);
    }

    public static void traceEventWithUin(String event, boolean hasUin) {
        traceEventWithUin(event, null, hasUin);

    }

    public static void traceEventWithUin(String event, Properties properties, boolean hasUin) {
        traceEvent(event, properties, hasUin ? defaultUin : null);
    }

    /**
     * The caller's Properties object is changed in place, so reusing it for another event carries
     * over the uin and common keys.
     */
    public static void traceEvent(String event, Properties properties, String uin) {
        try {
            if (properties == null) {
                properties = new Properties();
            }

            if (!TextUtils.isEmpty(uin)) {
                properties.setProperty("uin", uin);
            }
            addCommonProperties(properties);
            if (debugEnabled) {
                TLog.d("MtaHelper", "traceEvent eventId:" + event + " " + properties);
            }
            // Exceptions from any step are printed and never reach the caller.
            StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), event, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Properties buildDeviceProperties() {
        Properties properties = new Properties();
        // Concatenating with an empty string turns a null value into the text null and numbers
        // into text.
        properties.setProperty("model", "" + android.os.Build.MODEL);
        properties.setProperty("os_ver", "" + android.os.Build.VERSION.SDK_INT);
        properties.setProperty("os_name", "" + android.os.Build.VERSION.RELEASE);
        properties.setProperty("manufacturer", "" + Build.MANUFACTURER);
        return properties;
    }

    /**
     * plz use StatConfig.getCustomProperty use interface
     * eg: StatConfig.getCustomProperty("test");
     */
    public static boolean getCustomBoolean(String key, int keySuffix) {
        boolean ret = false;
        try {
            // The lookup key includes the suffix, for example key "x" with suffix 1 looks up
            // "x_1"; a missing or unreadable entry gives false.
            String config = StatConfig.getCustomProperty(key + "_" + keySuffix);
            // parseBoolean gives true only for true in any letter case, so values such as 1 or yes
            // read as false.
            ret = Boolean.parseBoolean(config);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * One setting for the statistics SDK: key and value as text.
     */
    public static Map<String, String> keyValue(String key, Object value) {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null value into the text null.
        map.put(key, String.valueOf(value));
        return map;
    }
}
