/*
 * Sends analytics events through MtaHelper recording whether the user succeeded in manually
 * enabling a permission or setting. Each method starts from the device properties MtaHelper
 * builds, adds the boolean outcome under "result", and traces one fixed event name. The autorun,
 * floating window, notification permission and bind-startup reports also add Build.MANUFACTURER
 * under "manufacture"; the notification shield and phone reports do not.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.os.Build;

import com.tencent.common.collection.MtaHelper;

import java.util.Properties;

public class ManualOpenReporter {

    public static void reportManualOpenAutorun(boolean result) {
        Properties properties = MtaHelper.buildDeviceProperties();
        // Properties holds strings, so the outcome is stored as the text "true" or "false".
        properties.setProperty("result", Boolean.toString(result));
        properties.setProperty("manufacture", Build.MANUFACTURER);
        MtaHelper.traceEvent("MANUAL_OPEN_AUTORUN", properties);
    }

    public static void reportManualOpenFloatingWindow(boolean result) {
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("result", Boolean.toString(result));
        properties.setProperty("manufacture", Build.MANUFACTURER);
        MtaHelper.traceEvent("MANUAL_OPEN_FLOATING_WINDOW", properties);
    }

    public static void reportManualOpenNotificationPerm(boolean result) {
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("result", Boolean.toString(result));
        properties.setProperty("manufacture", Build.MANUFACTURER);
        MtaHelper.traceEvent("MANUAL_OPEN_NOTIFICATION_PERM", properties);
    }

    /**
     * Unlike most reports here, this one carries no manufacturer property.
     */
    public static void reportManualShieldNotification(boolean result) {
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("result", Boolean.toString(result));
        MtaHelper.traceEvent("MANUAL_SHIELD_NOTIFICATION", properties);
    }

    /**
     * 手动绑定自启动
     */
    public static void reportManualOpenBindStartup(boolean result) {
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("result", Boolean.toString(result));
        properties.setProperty("manufacture", Build.MANUFACTURER);
        MtaHelper.traceEvent("MANUL_OPEN_BIND_STARTUP", properties);
    }

    /**
     * 手动开启电话权限
     */
    public static void reportManualOpenPhone(boolean result){
        Properties properties = MtaHelper.buildDeviceProperties();
        properties.setProperty("result",Boolean.toString(result));
        MtaHelper.traceEvent("MANUAL_OPEN_PHONE",properties);
    }

}
