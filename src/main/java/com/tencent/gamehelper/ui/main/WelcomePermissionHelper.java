/*
 * Checks that the welcome screen has the phone-state and external-storage write permissions before
 * startup goes on. If both are held, checkVersionAndInit runs at once. Otherwise the activity
 * either shows a rationale or the system request is made. handleRequestResult maps the result to
 * continuing, a refusal, or the never-ask message. PermissionCallback links the rationale's choice
 * back to a request or a refusal.
 */
package com.tencent.gamehelper.ui.main;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomePermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * handleRequestResult acts only on this request code and ignores the others.
     */
    private static final int REQUEST_PERMISSION_CHECK_VERSION = 8;

    /**
     * A rationale is shown first when the system reports one for any permission; otherwise the
     * system dialog is requested directly.
     */
    static void requestPermissionsOrProceed(WelcomeActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.checkVersionAndInit();
            return;
        }

        if (shouldShowRationale(activity)) {
            activity.showRationaleForPermission(new PermissionCallback(activity));
            return;
        }

        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION_CHECK_VERSION);
    }

    static void handleRequestResult(WelcomeActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CHECK_VERSION:
                // Continues only when every requested permission was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.checkVersionAndInit();
                } else {
                    // After a denial, no rationale for any permission is taken as never-ask being
                    // checked, and the activity shows that message instead of the refusal.
                    boolean shouldShowRequestPermissionRationale = shouldShowRationale(activity);
                    if (!shouldShowRequestPermissionRationale) {
                        //用户勾选了不再询问
                        activity.showNeverAskForPermission();
                    } else {
                        //用户拒绝了该权限
                        activity.onPermissionRefused();
                    }
                }
                break;
        }
    }

    /** True when the system would explain any of the permissions (asked and refused before). */
    private static boolean shouldShowRationale(WelcomeActivity activity) {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private static final class PermissionCallback implements PermissionRequest {

        /**
         * A weak reference so a pending rationale does not keep the activity alive; if it has been
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<WelcomeActivity> activityRef;

        private PermissionCallback(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION_CHECK_VERSION);
            }
        }

        @Override
        public void cancel() {
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPermissionRefused();
            }
        }
    }
}
