package com.tencent.gamehelper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gamehelper.global.NetTools;

/**
 * Network state checks for a context.
 */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2g", "3g", "4g", "unknown", or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        switch (NetTools.netTypeOf(activeInfo(context))) {
            case NetTools.NET_WIFI:
                return "wifi";
            case NetTools.NET_2G:
            case NetTools.NET_2G_SLOW:
                return "2g";
            case NetTools.NET_3G:
                return "3g";
            case NetTools.NET_4G:
                return "4g";
            case NetTools.NET_NONE:
                return "none";
            default:
                return "unknown";
        }
    }
}
