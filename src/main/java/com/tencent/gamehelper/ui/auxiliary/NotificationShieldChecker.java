package com.tencent.gamehelper.ui.auxiliary;

import android.os.Build;

import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;

public class NotificationShieldChecker {

    /**
     * Before API 18 shielding is always reported as available. From API 18 on, it needs a recorded
     * monitor event, the time difference check, and the "shield_notification" pref all to hold.
     */
    public static boolean isShieldAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        // The last monitor event must be less than 2 h (7,200,000 ms) old for this to pass.
        return NotificationMonitorService.lastEventTime != 0 && System.currentTimeMillis() - NotificationMonitorService.lastEventTime < (2 * 60 * 60 * 1000) &&
                MultiProcessPref.getBoolean("shield_notification");
    }

}
