package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

/**
 * OPPO (ColorOS) and Huawei specifics of the permission set-up. ColorOS before Android 7 needs the
 * three basic permissions (phone, auto-run, floating window); from Android 7 the notification
 * permission is checked too.
 */
public class FloatingWindowChecker {
    private static final String TAG = "FloatingWindowChecker";
    private static final String[] SAFE_CENTERS = {"com.coloros.safecenter", "com.oppo.safe"};

    public static boolean isHuaweiDevice() {
        return AppUtil.isHuawei();
    }

    public static boolean isOppoDevice(Context context) {
        return AppUtil.isOppo();
    }

    public static boolean isBasicCheckRom() {
        return AppUtil.isOppo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isFullCheckRom() {
        return AppUtil.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Whether this device needs the guided set-up at all.
     */
    public static boolean needPermissionSetup(Context context) {
        return isBasicCheckRom() || isFullCheckRom();
    }

    /**
     * A permission that this ROM does not ask for may be skipped.
     */
    public static boolean canSkipPermission(Context context) {
        return !needPermissionSetup(context);
    }

    public static boolean isPermissionGranted(Context context) {
        return isOppoDevice(context) && PermissionHelper.hasAlertWindowPermission(context);
    }

    /**
     * Opens the ColorOS security centre; false when it is not there.
     */
    public static boolean openSafeCenter(Context context) {
        for (String pkg : SAFE_CENTERS) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null)
                continue;
            try {
                AppUtil.addSettingsFlags(intent);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                TLog.e(TAG, "open safe center failed", e);
            }
        }
        return false;
    }

    /**
     * Opens the notification settings of the app pkg (appName is shown by old ROMs); false when
     * the screen cannot be opened.
     */
    public static boolean openAppNotificationSettings(Context context, String pkg, String appName) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        intent.putExtra("app_package", pkg);
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("app_name", appName);
        if (!AppUtil.isIntentResolvable(intent, context))
            return false;
        try {
            AppUtil.addSettingsFlags(intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "open notification settings failed", e);
            return false;
        }
    }
}
