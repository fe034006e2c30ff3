package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.popup.TipsPopupWindow;

/**
 * The permissions of Huawei ROMs before EMUI 5: the app trusted in the phone manager, and the
 * floating window.
 */
public class HuaweiPermissionChecker {

    public static boolean isAllPermissionsGranted(Activity activity) {
        return PermissionHelper.isAutoRunEnabled() && PermissionHelper.canShowFloatingWindow(activity);
    }

    public static void checkAndRequestPermissions(final Activity activity) {
        if (isAllPermissionsGranted(activity)) {
            TLog.i("HuaweiPermissionChecker", "all perm ok");
            return;
        }
        TipsPopupWindow.getInstance(activity).showDefault();
        if (!PermissionHelper.isAutoRunEnabled()) {
            HuaweiPermissionGuide.showTrustGuideByVersion(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    TipsPopupWindow.getInstance(activity).dismiss();
                    TLog.i("HuaweiPermissionChecker", "trust set:" + result + ", all perm ok:" + isAllPermissionsGranted(activity));
                }
            });
        } else {
            // only the floating window is left: the system's own screen for it
            com.tencent.game.pluginmanager.accessibility.v2.AppUtil.openAppDetails(activity, activity.getPackageName());
            TipsPopupWindow.getInstance(activity).dismiss();
        }
    }
}
