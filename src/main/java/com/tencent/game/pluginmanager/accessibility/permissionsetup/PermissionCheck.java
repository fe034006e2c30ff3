package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;

import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.popup.TipsPopupWindow;

/**
 * The MIUI permissions: auto-start, then the floating window.
 */
public class PermissionCheck {

    public static boolean isAutoRunEnabled(Activity activity) {
        return PermissionHelper.isAutoRunEnabled();
    }

    public static void checkPermissions(final Activity activity) {
        TipsPopupWindow.getInstance(activity).showDefault();
        final ResultCallback done = new ResultCallback() {
            @Override
            public void onResult(boolean result, int resultCode) {
                TipsPopupWindow.getInstance(activity).dismiss();
            }
        };
        if (!PermissionHelper.isAutoRunEnabled()) {
            GameAccessibilitySetup.openAutoRunPermission(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    if (!PermissionHelper.canShowFloatingWindow(activity))
                        GameAccessibilitySetup.openFloatingWindowPermission(activity, done);
                    else
                        done.onResult(result, resultCode);
                }
            });
        } else if (!PermissionHelper.canShowFloatingWindow(activity)) {
            GameAccessibilitySetup.openFloatingWindowPermission(activity, done);
        } else {
            done.onResult(true, 0);
        }
    }
}
