package com.tencent.game.pluginmanager.accessibility;

import android.os.Build;

import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

/**
 * Chooses how the game features reach the system: through the automatic set-up SDK (v2) where the
 * ROM supports it, else through the app's own accessibility service.
 */
public class AccessibilityRouter {
    public static boolean shouldUseServiceFallback() {
        return !AppUtil.isSdkSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
