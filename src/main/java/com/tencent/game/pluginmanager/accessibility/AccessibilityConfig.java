package com.tencent.game.pluginmanager.accessibility;

import android.content.Context;

import com.tencent.gamehelper.global.PushManager;

/**
 * What the accessibility set-up looks for on the system's settings screens.
 */
public class AccessibilityConfig {
    /**
     * The app's name as the settings screens list it.
     */
    public static String appName = loadAppName();

    private static String loadAppName() {
        try {
            Context context = PushManager.getInstance().getContext();
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "王者荣耀助手";
        }
    }
}
