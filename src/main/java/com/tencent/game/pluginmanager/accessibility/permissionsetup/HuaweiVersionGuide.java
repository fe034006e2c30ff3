package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;

import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;
import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;

/**
 * The guides of EMUI 5 and later, where the app's permissions sit in the settings app: phone
 * permission (call and message shield), launch management (trust) and floating window (shield
 * tips over the game).
 */
public class HuaweiVersionGuide {

    /**
     * Phone permission, so that calls can be blocked during a game.
     */
    public static void showPermissionGuideByVersion(Activity activity, ResultCallback callback) {
        if (!AppUtil.openSettings(activity, 1)) {
            fail(callback);
            return;
        }
        GuideTask.start("emuiPhone", new String[][]{
                {"权限"},
                {"电话"},
                {"允许"}
        }, -1, "shield_phone_enable", 1, callback);
    }

    /**
     * Launch management: lets the app start by itself and keep running in the background.
     */
    public static void showTrustGuideByVersion(Activity activity, ResultCallback callback) {
        if (!AppUtil.openSettings(activity, 0)) {
            fail(callback);
            return;
        }
        GuideTask.start("emuiTrust", new String[][]{
                {"应用启动管理", "启动管理"},
                {AccessibilityConfig.appName}
        }, 1, "auto_run_enable", 0, callback);
    }

    /**
     * Floating window, so that the shield's tips show over the game.
     */
    public static void showShieldGuideByVersion(Activity activity, ResultCallback callback) {
        if (!AppUtil.openSettings(activity, 1)) {
            fail(callback);
            return;
        }
        GuideTask.start("emuiFloating", new String[][]{
                {"悬浮窗"},
                {"允许"}
        }, 0, "floating_window_enable", 0, callback);
    }

    /**
     * The three guides one after the other, each only when its permission is missing; the
     * callback gets whether all three are in place at the end.
     */
    public static void runPermissionGuide(final Activity activity, final ResultCallback callback) {
        if (!PermissionHelper.isShieldPhoneEnabled()) {
            showPermissionGuideByVersion(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    runTrustAndShield(activity, callback);
                }
            });
        } else {
            runTrustAndShield(activity, callback);
        }
    }

    private static void runTrustAndShield(final Activity activity, final ResultCallback callback) {
        if (!PermissionHelper.isAutoRunEnabled()) {
            showTrustGuideByVersion(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    runShield(activity, callback);
                }
            });
        } else {
            runShield(activity, callback);
        }
    }

    private static void runShield(final Activity activity, final ResultCallback callback) {
        if (!PermissionHelper.canShowFloatingWindow(activity)) {
            showShieldGuideByVersion(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    done(activity, callback);
                }
            });
        } else {
            done(activity, callback);
        }
    }

    private static void done(Activity activity, ResultCallback callback) {
        if (callback != null)
            callback.onResult(EmuiPermissionHelper.isGranted(activity), 0);
    }

    private static void fail(ResultCallback callback) {
        if (callback != null)
            callback.onResult(false, -1);
    }
}
