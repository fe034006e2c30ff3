/*
 * Gives one shared entry point to a free-Wi-Fi SDK. getInstance creates the helper once, using
 * double-checked locking on a volatile field, and getWifiManager fetches the SDK manager on first
 * use. checkFreeWifi registers a result listener and starts the SDK's update task. When the scan
 * reports, the listener passes on whether any networks were counted and stops the task.
 */
package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.common.log.TLog;
import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiSDKUIActivity;

/**
 * Wifi相关.
 */
public class WifiFreeHelper {
    private static volatile WifiFreeHelper instance = null;

    private PELMELIXWifiManager wifiManager;

    public static WifiFreeHelper getInstance() {
        if (instance == null) {
            synchronized (WifiFreeHelper.class) {
                if (instance == null) {
                    instance = new WifiFreeHelper();
                }
            }
        }
        return instance;
    }

    public PELMELIXWifiManager getWifiManager() {
        if (wifiManager == null) {
            this.wifiManager = PELMELIXWifiManager.getInstance();
        }
        return wifiManager;
    }

    /**
     * 检测免费wifi.
     *
     * @param callback
     */
    public void checkFreeWifi(final WifiFreeCallback callback) {
        // A null callback starts no scan.
        if (callback != null) {
            TLog.d("jdoe|WifiHelper", "进入检测免费wifi");
            getWifiManager().registerListener(new PELMELIXWifiManager.PELMELIXWifiResultListener() {
                @Override
                public void onWifiListCheckFinish(int wifiCount) {
                    TLog.d("jdoe|WifiHelper", "检测免费wifi，回调结果为：" + wifiCount);
                    // Example: a count of 0 reports false and 3 reports true; the update task is
                    // stopped after the callback returns.
                    callback.onResult(wifiCount > 0);
                    getWifiManager().stopUpdateTask();
                }

                @Override
                public void onConnectionFinish(int state) {

                }
            });
            getWifiManager().startUpdateTask();
        }
    }

    /**
     * 打开wifi界面.
     *
     * @param activity
     */
    public void openWifiUI(Activity activity) {
        // activity must not be null.
        activity.startActivity(new Intent(activity, WifiSDKUIActivity.class));
    }

    /**
     * 检测后的回调.
     */
    public interface WifiFreeCallback {
        public void onResult(boolean hasFreeWifi);
    }
}
