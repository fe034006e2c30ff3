/*
 * Reads this app's own traffic totals from NetworkStatsManager for a time window that starts at a
 * given moment and ends now. Each public query comes down to queryUsage, which sums received plus
 * sent bytes over the summary buckets whose uid is this process's uid. Mobile traffic is read per
 * subscriber ID, through SimCardHelper for two slots and through TelephonyManager for the default
 * one. The class needs API 23 and keeps the context and stats service for its lifetime.
 */
package com.tencent.gamehelper.ui.auxiliary.traffic;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.sim.SimCardHelper;

@RequiresApi(api = Build.VERSION_CODES.M)
public class TrafficUsageReader {

    private final NetworkStatsManager networkStatsManager;
    private Context context;

    public TrafficUsageReader(Context context) {
        this.context = context;
        networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    /**
     * Wi-Fi plus mobile traffic, both limited to the default (foreground) state.
     */
    public long getTotalUsage(final long start) {
        return getWifiUsage(start, true) + getMobileUsage(start, true);
    }

    public long getWifiUsage(final long start, final boolean defaultOnly) {
        return queryUsage(ConnectivityManager.TYPE_WIFI, start, "", defaultOnly);
    }

    /**
     * Queries the default subscriber first. If either slot reports a non-empty subscriber ID, the
     * result becomes slot 1 plus slot 2, and the default figure is only logged. For example,
     * default 500 with slots 200 and 0 returns 200.
     */
    public long getMobileUsage(final long start, final boolean defaultOnly) {
        int subId1 = SimCardHelper.getSubId(0, context);
        int subId2 = SimCardHelper.getSubId(1, context);
        String id1 = SimCardHelper.getSubscriberId(subId1, context);
        String id2 = SimCardHelper.getSubscriberId(subId2, context);
        String defaultSubscriberId = getSubscriberId();
        long defaultSubUsage = queryUsage(ConnectivityManager.TYPE_MOBILE, start, defaultSubscriberId, defaultOnly);
        long sub1Usage = 0, sub2Usage = 0, total = defaultSubUsage;
        // When both slot IDs are empty, the default-subscriber total is returned unchanged.
        if (!TextUtils.isEmpty(id1) || !TextUtils.isEmpty(id2)) {
            sub1Usage = queryUsage(ConnectivityManager.TYPE_MOBILE, start, id1, defaultOnly);
            sub2Usage = queryUsage(ConnectivityManager.TYPE_MOBILE, start, id2, defaultOnly);
            total = sub1Usage + sub2Usage;
        }
        TLog.i("GetDataTraffic", "sub1:" + subId1 + ", subid1:" + id1 + ", sub2:" + subId2 +
                ", subid2:" + id2 + ", sub1Usage:" + sub1Usage + ", sub2Usage:" + sub2Usage
                + "， subid:" + defaultSubscriberId + ", defaultUsage:" + defaultSubUsage);
        return total;
    }

    /**
     * Returns rx plus tx bytes summed over all matching buckets for this uid.
     */
    private long queryUsage(final int networkType, final long start,
                            final String subscriberId, final boolean defaultOnly) {
        long totalBytes = 0;
        NetworkStats networkStats = null;
        try {
            final long end = System.currentTimeMillis();
            networkStats = networkStatsManager.querySummary(networkType, subscriberId, start, end);
            // A bucket is fetched before hasNextBucket is checked, and one fresh Bucket is made
            // per pass.
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                // Other apps' buckets in the summary are skipped, so only this process's uid is
                // counted.
                if (bucket.getUid() == android.os.Process.myUid()) {
                    // With defaultOnly false, any state matches, and background buckets are added
                    // to foreground ones.
                    if (!defaultOnly || bucket.getState() == NetworkStats.Bucket.STATE_DEFAULT) {
                        totalBytes += bucket.getRxBytes() + bucket.getTxBytes();
                        TLog.i("GetDataTraffic", "networkType:" + networkType + ", state:" +
                                bucket.getState() + ", uid:" + bucket.getUid() + ", usage:" + totalBytes
                                + ", stat interval:" + (end - start));
                    }
                }
            } while (networkStats.hasNextBucket());
        } catch (RemoteException e) {
            // A RemoteException ends the loop, and the bytes summed so far are still returned,
            // which can be 0.
            TLog.e("GetDataTraffic", "", e);
        } finally {
            // Closes the stats in both outcomes. networkStats stays null if querySummary itself
            // threw.
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return totalBytes;
    }

    public String getSubscriberId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }
}
