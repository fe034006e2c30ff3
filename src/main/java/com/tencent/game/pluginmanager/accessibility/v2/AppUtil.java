package com.tencent.game.pluginmanager.accessibility.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.collection.ReflectUtil;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.gamehelper.manager.UserConfigManager;

import java.util.Calendar;

/**
 * ROM detection and settings screens for the automatic permission set-up.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    private static boolean manufacturerIs(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        for (String name : names) {
            if (name.equalsIgnoreCase(manufacturer))
                return true;
        }
        return false;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(ReflectUtil.getSystemProperty("ro.miui.ui.version.name")) || manufacturerIs("Xiaomi");
    }

    public static boolean isHuawei() {
        return manufacturerIs("HUAWEI", "HONOR");
    }

    public static boolean isOppo() {
        return manufacturerIs("OPPO");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isFlyme() {
        return manufacturerIs("Meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    /**
     * The automatic set-up walks the settings screens of these ROMs, and needs the accessibility
     * node search of API 18.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && (isMiui() || isHuawei() || isOppo() || isVivo());
    }

    /**
     * The ROM's own version: MIUI, EMUI or ColorOS name, else the build's display id.
     */
    public static String getRomVersion() {
        String[] props = {"ro.miui.ui.version.name", "ro.build.version.emui", "ro.build.version.opporom", "ro.vivo.os.version"};
        for (String prop : props) {
            String value = ReflectUtil.getSystemProperty(prop);
            if (!TextUtils.isEmpty(value))
                return value;
        }
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /**
     * The version name of the ROM's security centre, "" when there is none.
     */
    public static String getRomVersionName() {
        String[] pkgs = {"com.miui.securitycenter", "com.huawei.systemmanager", "com.coloros.safecenter", "com.iqoo.secure"};
        Context context = com.tencent.gamehelper.global.PushManager.getInstance().getContext();
        if (context == null)
            return "";
        for (String pkg : pkgs) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                return info.versionName == null ? "" : info.versionName;
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return MyAccessibilityService.isAccessibilityEnabled(context);
    }

    /**
     * Whether the automatic set-up already ran today (time kept under "auto_set_perm_time").
     */
    public static boolean isAutoSetPermToday() {
        long time = UserConfigManager.getInstance().getLong("auto_set_perm_time");
        if (time <= 0)
            return false;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String getGuideTip(Activity activity) {
        return "开启辅助功能后，助手将自动为你完成游戏权限设置";
    }

    public static String getWarningTip(Activity activity) {
        return "辅助功能服务异常，请在设置中关闭后重新开启";
    }

    public static Intent addSettingsFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static boolean isIntentResolvable(Intent intent, Context context) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the accessibility settings; the result comes back to activity with requestCode.
     */
    public static void openAccessibilitySettings(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
        } catch (Exception e) {
            TLog.e(TAG, "open accessibility settings failed", e);
        }
    }

    /**
     * type 0 opens the main settings screen, any other the app's details screen.
     */
    public static boolean openSettings(Context context, int type) {
        Intent intent = type == 0 ? new Intent(Settings.ACTION_SETTINGS)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        return start(context, intent);
    }

    public static boolean openAppDetails(Context context, String packageName) {
        return start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    static boolean start(Context context, Intent intent) {
        try {
            addSettingsFlags(intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "start settings failed: " + intent, e);
            return false;
        }
    }
}
