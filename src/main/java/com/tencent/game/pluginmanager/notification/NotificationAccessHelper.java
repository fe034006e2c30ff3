/*
 * Reads and changes this app's access to other apps' notifications. isNotificationListenerEnabled
 * checks the system's list of enabled listeners, openNotificationListenerSettings sends the user
 * to the system screen that grants access, and rebindNotificationService turns
 * NotificationMonitorService off and on again.
 */
package com.tencent.game.pluginmanager.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.game.pluginmanager.activity.PopGuid;

public class NotificationAccessHelper {

    /**
     * The secure setting holds flattened component names joined by colons. Any entry whose package
     * equals ours counts, whatever its class. A null or empty setting, or one with no matching
     * entry, gives false, and entries that do not parse are skipped.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        boolean enable = false;
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        enable = true;
                        break;
                    }
                }
            }
        }

        return enable;
    }

    public static void openNotificationListenerSettings(final Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // The screen is started for a result, so the caller's onActivityResult later receives
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
            // PopGuid.show runs 600 ms later on the main thread. If starting the screen throws,
            // this post is never made and the error is only logged.
            MainThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopGuid.show(activity);
                }
            }, 600);
        } catch (Exception ex) {
            TLog.e("AppNotificationManager", "", ex);
        }
    }

    public static void rebindNotificationService(final Context context) {
        // NotificationListenerService exists only from API 18, so older devices do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                TLog.i("AppNotificationManager", "rebind service");
                PackageManager pm = context.getPackageManager();
                // Disabling and then re-enabling the component makes the system drop and bind the
                // listener again. DONT_KILL_APP keeps this process alive through both changes.
                pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitorService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitorService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Throwable er) {
                TLog.e("AppNotificationManager", "", er);
            }
        }
    }
}
