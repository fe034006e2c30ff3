package com.tencent.game.pluginmanager.accessibility;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.tencent.gamehelper.manager.UserConfigManager;

/**
 * The permissions the game features need. The ones no API can read (auto-run, phone shield) are
 * the flags the set-up guides store when they finish.
 */
public class PermissionHelper {

    public static boolean isShieldPhoneEnabled() {
        return UserConfigManager.getInstance().getBoolean("shield_phone_enable");
    }

    public static boolean isAutoRunEnabled() {
        return UserConfigManager.getInstance().getBoolean("auto_run_enable");
    }

    /**
     * The system's overlay permission where the API has one, else the flag the floating-window
     * guide stored.
     */
    public static boolean canShowFloatingWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return hasAlertWindowPermission(context);
        return UserConfigManager.getInstance().getBoolean("floating_window_enable");
    }

    /**
     * Whether the app may draw over other apps (SYSTEM_ALERT_WINDOW).
     */
    public static boolean hasAlertWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            java.lang.reflect.Method m = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) m.invoke(ops, 24 /* OP_SYSTEM_ALERT_WINDOW */, android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
