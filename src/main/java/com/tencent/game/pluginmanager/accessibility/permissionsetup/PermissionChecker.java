package com.tencent.game.pluginmanager.accessibility.permissionsetup;

/**
 * Whether the MIUI permission set-up can run here (MIUI 6 and later).
 */
public class PermissionChecker {
    public static boolean isSupported() {
        return MiuiUtil.getMiuiVersionCode() >= 6;
    }
}
