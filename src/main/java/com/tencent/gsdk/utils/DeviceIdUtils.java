package com.tencent.gsdk.utils;

import android.content.Context;
import android.provider.Settings;

import com.tencent.gsdk.SpeedManager;

public class DeviceIdUtils {
    /**
     * The device's ANDROID_ID, or "" before the SDK has a context or when the id is unknown.
     */
    public static String getDeviceId() {
        Context context = SpeedManager.getInstance().getContext();
        if (context == null)
            return "";
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
