package com.tencent.gsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.gsdk.SpeedManager;

/**
 * Network, Wi-Fi, cell and battery facts about the device. Network states: 0 no network, 1 2G,
 * 2 3G, 3 4G, 4 Wi-Fi (5 for any other connected type).
 */
public class DevicesInfo {
    public static final int NET_NONE = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_WIFI = 4;
    public static final int NET_OTHER = 5;

    private static Context context() {
        return SpeedManager.getInstance().getContext();
    }

    public static int getNetworkState() {
        return getNetworkState(context());
    }

    public static int getNetworkState(Context ctx) {
        if (ctx == null)
            return NET_NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
                return NET_NONE;
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return NET_WIFI;
            if (info.getType() != ConnectivityManager.TYPE_MOBILE)
                return NET_OTHER;
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NET_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NET_4G;
                default:
                    return NET_3G;
            }
        } catch (Exception e) {
            Logger.e("getNetworkState:" + e.getMessage());
            return NET_NONE;
        }
    }

    /**
     * The network state as reported with a start result: the same value, read afresh.
     */
    public static int testGetNetworkState() {
        return getNetworkState(context());
    }

    private static WifiManager wifiManager(Context ctx) {
        if (ctx == null)
            return null;
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo wifiInfo(Context ctx) {
        try {
            WifiManager wm = wifiManager(ctx);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The BSSID of the connected access point, or "" off Wi-Fi.
     */
    public static String getRouterMac() {
        WifiInfo info = wifiInfo(context());
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    public static String getWifiSSID() {
        WifiInfo info = wifiInfo(context());
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null)
            return "";
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /**
     * The frequency of the Wi-Fi link in MHz, -1 off Wi-Fi.
     */
    public static int getWifiFrequency() {
        WifiInfo info = wifiInfo(context());
        return info == null ? -1 : info.getFrequency();
    }

    /**
     * The router's address on the LAN (the DHCP gateway), or "" off Wi-Fi.
     */
    public static String getGatewayAddress() {
        try {
            WifiManager wm = wifiManager(context());
            DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
            if (dhcp == null || dhcp.gateway == 0)
                return "";
            int ip = dhcp.gateway;
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getWifiRssi(Context ctx) {
        WifiInfo info = wifiInfo(ctx);
        return info == null ? -1 : info.getRssi();
    }

    public static int getWifiLinkSpeed(Context ctx) {
        WifiInfo info = wifiInfo(ctx);
        return info == null ? -1 : info.getLinkSpeed();
    }

    /**
     * "rssi_level_linkSpeed_frequency" of the Wi-Fi link, "-1_-1_-1_-1" off Wi-Fi.
     */
    public static String getWifiSignal(Context ctx) {
        WifiInfo info = wifiInfo(ctx);
        if (info == null || getNetworkState(ctx) != NET_WIFI)
            return "-1_-1_-1_-1";
        int level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        return info.getRssi() + "_" + level + "_" + info.getLinkSpeed() + "_" + info.getFrequency();
    }

    /**
     * "mccmnc_lac_cid" of the serving cell ("mccmnc_nid_bid" on CDMA), "" when unknown.
     */
    public static String getPhoneCellInfo() {
        Context ctx = context();
        if (ctx == null)
            return "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return "";
            String operator = tm.getNetworkOperator();
            CellLocation location = tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) location;
                return operator + "_" + gsm.getLac() + "_" + gsm.getCid();
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                return operator + "_" + cdma.getNetworkId() + "_" + cdma.getBaseStationId();
            }
            return operator == null ? "" : operator;
        } catch (Exception e) {
            // no permission to read the cell
            return "";
        }
    }

    public static int getBatteryLevel(Context ctx) {
        return getBatteryLevelAndCharging(ctx)[0];
    }

    /**
     * {level in percent, 1 when charging else 0}; {-1, -1} when the battery is unknown.
     */
    public static int[] getBatteryLevelAndCharging(Context ctx) {
        int[] ret = new int[]{-1, -1};
        if (ctx == null)
            return ret;
        try {
            Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null)
                return ret;
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (level >= 0 && scale > 0)
                ret[0] = level * 100 / scale;
            ret[1] = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
        } catch (Exception e) {
            Logger.e("battery:" + e.getMessage());
        }
        return ret;
    }
}
