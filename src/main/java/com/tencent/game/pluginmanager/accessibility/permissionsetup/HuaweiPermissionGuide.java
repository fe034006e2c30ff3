package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;

import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;

/**
 * The phone manager guide of Huawei ROMs before EMUI 5: the app is made a trusted
 * (protected) app, so that it may run in the background and block calls.
 */
public class HuaweiPermissionGuide {

    public static void showTrustGuideByVersion(Activity activity, ResultCallback callback) {
        if (!HuaweiSystemManagerUtil.openPhoneManager(activity)) {
            if (callback != null)
                callback.onResult(false, -1);
            return;
        }
        GuideTask.start("huaweiTrust", new String[][]{
                {"受保护应用", "锁屏清理应用"},
                {AccessibilityConfig.appName}
        }, 1, "auto_run_enable", 0, callback);
    }
}
