package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

public class RomChecker {
    public static boolean isVivo() {
        return AppUtil.isVivo();
    }
}
