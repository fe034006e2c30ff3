/*
 * Lazily created singleton that sends custom key-value events to the stat SDK, carrying its own
 * report info with the app key and install channel set through configure. Each trackEvent first
 * reapplies the periodic sending settings and then reports; any error is logged and not thrown.
 */
package com.tencent.common.collection;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatServiceImpl;
import com.tencent.stat.StatSpecifyReportedInfo;

import java.util.Properties;

public class MtaBgEventReporter {

    private Context context = null;
    private StatSpecifyReportedInfo reportInfo = new StatSpecifyReportedInfo();

    private static volatile MtaBgEventReporter instance = null;

    private MtaBgEventReporter(Context ctx) {
        context = ctx.getApplicationContext();
    }
    /**
     * Synchronized, so concurrent first calls build one instance from PushManager's context.
     */
    public static synchronized MtaBgEventReporter getInstance() {
        if (instance == null) {
            instance = new MtaBgEventReporter(PushManager.getInstance().getContext());
        }

        return instance;
    }


    public void trackEvent(String eventName, Properties properties) {
        try {
            applyStatConfig();
            StatServiceImpl.trackCustomKVEvent(context, eventName, properties, reportInfo);
        } catch (Throwable e) {
            TLog.e("MtaBgEventUtil", "", e);
        }
    }

    /**
     * Only the app key and channel are stored; they go out with every later trackEvent.
     */
    public void configure(String appKey, boolean debug, String installChannel) {
        reportInfo.setAppKey(appKey);
        reportInfo.setInstallChannel(installChannel);
    }

    /**
     * Events are batched and sent every 30 minutes instead of immediately.
     */
    private static void applyStatConfig() {
        // Mta report strategy
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        // report interval, used in PERIOD strategy
        StatConfig.setSendPeriodMinutes(30);
        StatConfig.setEnableSmartReporting(true);
    }

}
