/*
 * Gives the resolver two helpers: removing one domain from the shared cache when its TTL expiry
 * message fires, and classifying the active network for the DNS report. The classification is
 * "wifi", "2G", "3G", "4G", "unknown" or empty, and on Wi-Fi it also records the SSID on the
 * lookup.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * Runs for message 4, scheduled at three quarters of the TTL; once the entry is gone, the next
     * getAddrByName for that domain resolves it again.
     */
    public static void removeCacheEntry(String domain) {
        HttpDnsLog.info("TTL time out refresh cache");
        if (HttpDnsResolver.cache != null && HttpDnsResolver.cache.get(domain) != null) {
            HttpDnsResolver.cache.remove(domain);
        }
    }
    
    /**
     * An empty string means either no active network or a mobile subtype the system reports as
     * unknown. "unknown" covers other transports and any mobile subtype not listed here. For
     * example, HSPAP maps to "3G" and LTE to "4G". The context must not be null.
     */
    public static String getNetworkType(Context context, DnsLookup lookup) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        String netType = "";
        if (networkInfo == null) {
            netType = "";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // The lookup is optional; with null, only the type is returned and no SSID is
            // recorded.
            if (lookup != null) {
                lookup.ssid = ssid;
            }

        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                netType = "";
            } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                netType = "2G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                netType = "3G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4G";
            } else {
                netType = "unknown";
            }
        } else {
            netType = "unknown";
        }
        return netType;
    }
}
