/*
 * Reports this app's Wi-Fi and mobile traffic to Beacon and MTA analytics, at most once per day
 * and at most once per manager instance. A NET_STAT event from EventCenter starts the work:
 * eventProc checks the API level and usage-stats permission, then posts reportBackgroundTraffic
 * through ThreadManager. That method reads usage since the stored "last_report_date" through
 * TrafficUsageReader and sends the figures in megabytes. The static helpers gate the permission
 * flow: requestNetStatPermission and checkPermissionResult both post NET_STAT once permission is
 * held, and registerListener must be called first for that event to reach an instance.
 */
package com.tencent.gamehelper.ui.auxiliary.traffic;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.tencent.base.beacon.BeaconHelper;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TrafficStatManager implements EventListener {

    private final Context context;
    /**
     * Set under the instance lock by the first report attempt and never cleared, so each instance
     * tries the report at most once.
     */
    private volatile boolean reported;

    public TrafficStatManager(Context context) {
        this.context = context;
    }

    public void registerListener() {
        EventCenter.getInstance().addListener(EventId.NET_STAT, this);
    }

    public void unregisterListener() {
        EventCenter.getInstance().removeListener(EventId.NET_STAT, this);
    }

    @Override
    public void eventProc(final EventId id, Object event) {
        switch (id) {
            case NET_STAT: {
                // Above API 23 the work runs with no permission check. On API 23 exactly it needs
                // the usage-stats app op. Below 23 nothing happens.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M ||
                        (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && hasUsageStatsPermission(context))) {
                    ThreadManager.getInstance().post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void run() {
                            reportBackgroundTraffic();
                        }
                    });
                }
                break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void reportBackgroundTraffic() {
        // Read before the once-only guard. A stored value of 0 marks the first report and selects
        // the history branch further down.
        final long lastDate = GlobalPreferences.getInstance().getLong("last_report_date");
        // The check and the set share one synchronized block, so two NET_STAT events handled at
        // the same time cannot both get past it.
        synchronized (TrafficStatManager.this) {
            if (reported) {
                TLog.i("TrafficStatManager", "history traffic stat data has be reported, return");
                return;
            }
            // Set before the one-day check, so an attempt turned away as too early still blocks
            // any later attempt on this instance.
            reported = true;
        }
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        long interval = timeInMillis - lastDate;
        final long dayInterval = 24 * 3600 * 1000;
        // dayInterval is 86,400,000 ms. Math.abs also turns away a stored date up to a day in the
        // future, as can happen after the clock is set back.
        if (Math.abs(interval) < dayInterval) {
            TLog.i("TrafficStatManager", "less than a day return, interval:" +
                    interval + ", dayInterval:" + dayInterval);
            return;
        }
        // The new date is stored before the usage queries run, so a query that throws still counts
        // as today's report.
        GlobalPreferences.getInstance().putLong("last_report_date", System.currentTimeMillis());
        long start = System.currentTimeMillis();
        TrafficUsageReader trafficUsage = new TrafficUsageReader(context);
        long totalMobileUsage = trafficUsage.getMobileUsage(lastDate, true);
        long backgroundUsage = trafficUsage.getTotalUsage(lastDate);
        final Map<String, String> params = new HashMap<>();
        // Integer division truncates to whole megabytes. For example, 5,000,000 bytes / 1024 =
        // 4882, and 4882 / 1024 = 4 MB.
        final long mobile = totalMobileUsage / 1024 / 1024;
        final long all = backgroundUsage / 1024 / 1024;
        // Concatenating with "" turns a null preference value into the text "null" instead of
        // passing null to params.
        String uin = GlobalPreferences.getInstance().getString("user_id") + "";
        params.put("bg_mobile", mobile + "");
        params.put("bg_all", all + "");
        params.put("uin", uin);
        String subId = trafficUsage.getSubscriberId();
        params.put("sub", subId + "");
        // Beacon gets every report. The MTA events below are filtered by the first-report flag and
        // by size.
        BeaconHelper.sendUserAction("background_traffic", true, -1, -1, params);
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("uin", uin);
        properties.setProperty("bg_mobile", mobile + "");
        properties.setProperty("bg_all", all + "");
        properties.setProperty("bg_all_range", formatTrafficRange(all));
        properties.setProperty("bg_mobile_range", formatTrafficRange(mobile));
        // With lastDate 0 the query window starts at epoch time 0, so this report covers all the
        // history the system keeps. It is also sent under a separate event name.
        if (lastDate == 0) {
            BeaconHelper.sendUserAction("history_background_traffic", true, -1, -1, params);
            MtaHelper.traceEvent("history_background_traffic", properties);
            TLog.i("TrafficStatManager", "history stat");
        }
        // Regular MTA reports are traced only above 20 MB. For example, all = 20 is skipped and
        // all = 21 is sent.
        if (lastDate != 0 && all > 20) {
            MtaHelper.traceEvent("background_traffic", properties);
        }
        TLog.i("TrafficStatManager", "report takes " + (System.currentTimeMillis() - start) +
                ", totalBackgroundMobileUsage:" + totalMobileUsage + ", backgroundUsage:" +
                backgroundUsage + ", subId:" + subId + ", uin:" + uin);
    }

    /**
     * Above API 23 this returns true without asking AppOpsManager. On API 23 only MODE_ALLOWED
     * counts as granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Gated in this order: API level, then one inquiry per 24 hours, then permission. When
     * permission is already held, it triggers the report at once through NET_STAT.
     */
    public static void requestNetStatPermission(Context context, int permissionRequestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TLog.i("TrafficStatManager", "only m support");
            return;
        }
        long lastInquiryTime = GlobalPreferences.getInstance().getLong("last_request_net_stat_perm");
        long now = System.currentTimeMillis();
        // For example, an inquiry stored 23 hours ago returns here, and one stored 25 hours ago
        // goes on to the permission check.
        if (now - lastInquiryTime < 24 * 3600 * 1000) {
            TLog.i("TrafficStatManager", "last report until now less than one day");
            return;
        }
        if (!hasUsageStatsPermission(context)) {
            int count = GlobalPreferences.getInstance().getInt("net_stat_refuse_time");
            final int totalDialogCount = 3;
            // Uses >, so a stored count of 3 still passes and 4 or more stops here.
            if (count > totalDialogCount) {
                TLog.i("TrafficStatManager", "refuse net stat perm too many times, total:" + totalDialogCount);
                MtaHelper.traceEvent("refuse_net_stat");
                return;
            }
            // A server-side switch, keyed by the current game id, can turn the inquiry off.
            if (!MtaHelper.getCustomBoolean("enable_net_stat", PushManager.getInstance().getGameId())) {
                TLog.i("TrafficStatManager", "TrafficStatManager disabled by server");
                return;
            }
            // Only this branch updates the inquiry time. The refused and disabled paths above
            // leave it unchanged, so they are checked again on every call.
            GlobalPreferences.getInstance().putLong("last_request_net_stat_perm", System.currentTimeMillis());
        } else {
            EventCenter.getInstance().postEvent(EventId.NET_STAT, null);
        }
    }

    /**
     * Only request code 12345 on API 23+ is handled. A granted permission leads to the same
     * NET_STAT event as requestNetStatPermission.
     */
    public static void checkPermissionResult(Activity activity, int requestCode) {
        if (requestCode == 12345 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasUsageStatsPermission(activity)) {
                EventCenter.getInstance().postEvent(EventId.NET_STAT, null);
            }
        }
    }

    /**
     * Buckets a megabyte count into an inclusive-upper-bound label. Labels above 1000 MB use G for
     * 1000 MB. For example, 750 gives "(500, 1000]" and 3001 gives "(3G, 5G]".
     */
    private String formatTrafficRange(long total) {
        if (total <= 10) {
            return "[0,10]";
        } else if (total <= 50) {
            return "(10, 50]";
        } else if (total <= 100) {
            return "(50, 100]";
        } else if (total <= 200) {
            return "(100, 200]";
        } else if (total <= 500) {
            return "(200, 500]";
        } else if (total <= 1000) {
            return "(500, 1000]";
        } else if (total <= 3000) {
            return "(1G, 3G]";
        } else if (total <= 5000) {
            return "(3G, 5G]";
        } else {
            return "(5G, -]";
        }
    }
}
