package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;

import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.popup.TipsPopupWindow;

/**
 * The permissions EMUI 5 and later need, and the guide that sets them.
 */
public class EmuiPermissionHelper {

    public static boolean isGranted(Activity activity) {
        return PermissionHelper.isShieldPhoneEnabled()
                && PermissionHelper.isAutoRunEnabled()
                && PermissionHelper.canShowFloatingWindow(activity);
    }

    public static void request(final Activity activity) {
        TipsPopupWindow.getInstance(activity).showDefault();
        HuaweiVersionGuide.runPermissionGuide(activity, new ResultCallback() {
            @Override
            public void onResult(boolean result, int resultCode) {
                TipsPopupWindow.getInstance(activity).dismiss();
            }
        });
    }
}
