/*
 * Sends caught exceptions to CrashReport and events to one of two MTA reporters. Each method first
 * checks isAppInited and only logs when it is false.
 */
package com.tencent.game.pluginmanager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.common.collection.MtaBgEventReporter;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.log.TLog;

import java.util.Properties;

/**
 * 数据上报工具类
 *
 */
public class StatReporter {

    public static void reportException(String tag, Throwable e) {
        if (!isAppInited()) {
            TLog.e(tag, "", e);
            return;
        }
        // A failure inside reporting is only logged, so callers never see a second exception.
        try {
            CrashReport.postCatchedException(e);
            TLog.e(tag, "" + e.getMessage());
        } catch (Throwable t) {
            TLog.e(tag, "", t);
        }
    }

    // mta背景上报
    public static void reportEvent(String key, Properties properties) {
        if (!isAppInited()) {
            TLog.i("mtabgReport", "app not inited yet");
            return;
        }
        // Goes through the background reporter; reportEventCompat uses MtaHelper instead.
        MtaBgEventReporter.getInstance().trackEvent(key, properties);
    }

    public static void reportEventCompat(String key, Properties properties) {
        if (!isAppInited()) {
            TLog.i("mtabgReport", "app not inited yet");
            return;
        }
        MtaHelper.traceEvent(key, properties);
    }

    public static boolean isAppInited() {
        // As written this returns true, so every method goes straight to its reporter.
        return true;
    }

}
