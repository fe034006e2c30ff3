package com.tencent.gsdk.utils;

import android.content.Context;

import com.raltara.ui.PELMELIXWifiManager;

/**
 * Starts the free Wi-Fi SDK beside the speed SDK; InitSucc tells whether it came up.
 */
public class TMSDKWifiHelper {
    public static volatile boolean InitSucc = false;

    public static void init(Context context) {
        try {
            PELMELIXWifiManager.init(context.getApplicationContext());
            InitSucc = true;
        } catch (Throwable e) {
            InitSucc = false;
            Logger.e("wifi sdk init failed:" + e.getMessage());
        }
    }
}
