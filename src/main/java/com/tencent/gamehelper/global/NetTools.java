package com.tencent.gamehelper.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network: its kind as a number (0 none, 1 and 2 2G, 3 3G, 4 Wi-Fi, 5 4G), the
 * operator, and listeners told when the connection changes. init() starts watching.
 */
public class NetTools {
    public static final int NET_NONE = 0;
    public static final int NET_2G_SLOW = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_WIFI = 4;
    public static final int NET_4G = 5;

    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkType type);
    }

    private static volatile NetTools sInstance;
    private Context context;
    private final List<NetworkListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NetTools getInstance() {
        if (sInstance == null) {
            synchronized (NetTools.class) {
                if (sInstance == null) {
                    sInstance = new NetTools();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    notifyListeners();
                }
            };
            this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void registerListener(NetworkListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        NetworkType type = getType();
        List<NetworkListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (NetworkListener l : copy) {
            l.onNetworkChanged(type);
        }
    }

    private Context context() {
        return context != null ? context : PushManager.getInstance().getContext();
    }

    private NetworkInfo activeInfo() {
        Context c = context();
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The kind number of a connection.
     */
    public static int netTypeOf(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NET_2G_SLOW;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                return NET_3G;
        }
    }

    public int getNetType() {
        return netTypeOf(activeInfo());
    }

    /**
     * 0 without a connection, 1 with one.
     */
    public int getNetState() {
        return getNetType() == NET_NONE ? 0 : 1;
    }

    public NetworkType getType() {
        int t = getNetType();
        return t == NET_NONE ? NetworkType.NONE : (t == NET_WIFI ? NetworkType.WIFI : NetworkType.MOBILE);
    }

    public boolean isWifi() {
        return getNetType() == NET_WIFI;
    }

    /**
     * The mobile operator's name, "" when unknown.
     */
    public String getOperator() {
        Context c = context();
        if (c == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name == null ? "" : name;
    }
}
