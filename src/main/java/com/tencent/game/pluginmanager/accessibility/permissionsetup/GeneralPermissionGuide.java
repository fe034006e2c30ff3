package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.gamehelper.global.PushManager;

/**
 * The guides for ROMs without their own: notification access (notification shield) and the SMS
 * permission (message shield), both on the standard settings screens.
 */
public class GeneralPermissionGuide {

    /**
     * Notification access for the app's listener.
     */
    public static void open(ResultCallback callback) {
        Context context = PushManager.getInstance().getContext();
        boolean opened;
        try {
            context.startActivity(AppUtil.addSettingsFlags(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)));
            opened = true;
        } catch (Exception e) {
            opened = false;
        }
        if (!opened) {
            if (callback != null)
                callback.onResult(false, -1);
            return;
        }
        GuideTask.start("notificationAccess", new String[][]{
                {AccessibilityConfig.appName},
                {"允许", "确定"}
        }, 0, null, 0, callback);
    }

    /**
     * The SMS permission on the app's details screen; the callback's code is the shield version
     * (1).
     */
    public static void openSmsShield(ResultCallback callback) {
        Context context = PushManager.getInstance().getContext();
        if (!AppUtil.openSettings(context, 1)) {
            if (callback != null)
                callback.onResult(false, -1);
            return;
        }
        GuideTask.start("smsShield", new String[][]{
                {"权限"},
                {"短信"},
                {"允许"}
        }, -1, null, 1, callback);
    }
}
