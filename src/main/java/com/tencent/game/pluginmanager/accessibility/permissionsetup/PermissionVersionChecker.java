package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.text.TextUtils;

import com.tencent.common.collection.ReflectUtil;

/**
 * Huawei's EMUI 5 and later moved the permission screens: those ROMs take the new guide flow
 * (EmuiPermissionHelper, HuaweiVersionGuide).
 */
public class PermissionVersionChecker {

    /**
     * The EMUI major version from "ro.build.version.emui" (e.g. "EmotionUI_5.0" gives 5), -1 when
     * not EMUI.
     */
    static int getEmuiVersion() {
        String value = ReflectUtil.getSystemProperty("ro.build.version.emui");
        if (TextUtils.isEmpty(value))
            return -1;
        int underscore = value.indexOf('_');
        String number = underscore >= 0 ? value.substring(underscore + 1) : value;
        int dot = number.indexOf('.');
        if (dot >= 0)
            number = number.substring(0, dot);
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isNewFlow() {
        return getEmuiVersion() >= 5;
    }
}
