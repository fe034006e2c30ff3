package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.content.Context;

import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

/**
 * Huawei's phone manager, whose screens the old (pre EMUI 5) guides walk.
 */
public class HuaweiSystemManagerUtil {
    static final String PKG = "com.huawei.systemmanager";

    /**
     * Whether the phone manager with its floating-window screen is on this Huawei device.
     */
    public static boolean isFloatingWindowEnabled(Context context) {
        if (context == null || !AppUtil.isHuawei())
            return false;
        try {
            context.getPackageManager().getPackageInfo(PKG, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean openPhoneManager(Context context) {
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(PKG);
        if (intent == null)
            return false;
        AppUtil.addSettingsFlags(intent);
        context.startActivity(intent);
        return true;
    }
}
