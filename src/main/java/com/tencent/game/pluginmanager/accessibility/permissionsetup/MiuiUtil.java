package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.tencent.common.collection.ReflectUtil;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

public class MiuiUtil {

    /**
     * 获取小米版本名称，注意！！！！这里为版本号而非rom版本名称
     */
    public static int getMiuiVersionCode() {
        // The property is read by reflection; null means the property is absent, such as on a
        // non-MIUI ROM.
        String versionName = ReflectUtil.getSystemProperty("ro.miui.ui.version.name");
        int versionCode = -1;
        if (versionName != null) {
            try {
                // The first character is dropped before parsing, so "V8" gives 8. A non-numeric
                // rest or an empty string falls into the catch and leaves -1.
                versionCode = Integer.parseInt(versionName.substring(1));
            } catch (Exception e) {
                Log.e("MUIUtil", "get miui version code error, version : " + versionName);
            }
        }
        return versionCode;
    }

    /**
     * 判断当前版本是否为miui6
     */
    public static boolean isMiuiV6() {
        return getMiuiVersionCode() == 6;
    }

    /**
     * 打开小米应用权限设置页面
     */
    public static void openAppPermissionSettings(Context context, String packageName) {
        // Only codes 5 to 8 open a page; -1 (not MIUI or unparsable) and newer codes only log, and
        // the caller gets no signal.
        int versionCode = getMiuiVersionCode();
        if (versionCode == 5) {
            openAppDetailsSettings(context, packageName);
        } else if (versionCode == 6) {
            openPermEditorV6(context, packageName);
        } else if (versionCode == 7) {
            openPermEditorV7(context, packageName);
        } else if (versionCode == 8) {
            openPermEditorV8(context, packageName);
        } else {
            Log.e("MUIUtil", "this is a special MIUI rom version, its version code " + versionCode);
        }
    }

    /**
     * miui5用这个方法打开应用设置页面
     */
    public static void openAppDetailsSettings(Context context, String packageName) {
        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        appIntent.setData(uri);

        // Checking resolvability first avoids an ActivityNotFoundException on ROMs without this
        // screen.
        if (AppUtil.isIntentResolvable(appIntent, context)) {
            AppUtil.addSettingsFlags(appIntent);
            context.startActivity(appIntent);
        } else {
            Log.e("MUIUtil", "intent is not available!");
        }
    }

    /**
     * miui6打开应用设置页面
     */
    public static void openPermEditorV6(Context context, String packageName) {
        Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // An explicit class is set, so the action string alone does not decide which activity
        // opens.
        appIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
        appIntent.putExtra("extra_pkgname", packageName);
        if (AppUtil.isIntentResolvable(appIntent, context)) {
            AppUtil.addSettingsFlags(appIntent);
            context.startActivity(appIntent);
        } else {
            Log.e("MUIUtil", "Intent is not available!");
        }
    }

    /**
     * miuiV7打开应用设置页面
     */
    public static void openPermEditorV7(Context context, String packageName) {

        Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        appIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
        appIntent.putExtra("extra_pkgname", packageName);
        if (AppUtil.isIntentResolvable(appIntent, context)) {
            AppUtil.addSettingsFlags(appIntent);
            context.startActivity(appIntent);
        } else {
            Log.e("MUIUtil", "Intent is not available!");
        }
    }

    /**
     * miuiV8打开应用设置页面
     */
    public static void openPermEditorV8(Context context, String packageName) {
        Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        appIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
        appIntent.putExtra("extra_pkgname", packageName);
        if (AppUtil.isIntentResolvable(appIntent, context)) {
            AppUtil.addSettingsFlags(appIntent);
            context.startActivity(appIntent);
        } else {
            Log.e("MUIUtil", "Intent is not available!");
        }
    }

    /**
     * 打开自启动设置页面
     */
    public static boolean openAutoStartSettings(Context context) {
        // False only when startActivity throws, for example when the security center activity is
        // missing; there is no resolvability check beforehand.
        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            AppUtil.addSettingsFlags(intent);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
