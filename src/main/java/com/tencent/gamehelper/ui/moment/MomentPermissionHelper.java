/*
 * Runs the camera and microphone permission request for SubmitMomentActivity. If both are already
 * held, onGranted is called directly. If the system would show a rationale, the activity gets a
 * PermissionRequest and decides whether to proceed or cancel. Otherwise the system is asked at
 * once with request code 7. onRequestPermissionsResult turns the answer into a granted, denied or
 * denied-forever callback.
 */
package com.tencent.gamehelper.ui.moment;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MomentPermissionHelper {

    /**
     * Both permissions are checked and requested as a pair; hasSelfPermissions passes only if both
     * are held.
     */
    private final static String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    static void requestCameraPermission(SubmitMomentActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onGranted();
        } else if (shouldShowRationale(activity, permissions)) {
            activity.requestCameraAndRecordPermission(new PermissionCallbackHolder(activity));
        } else {
            // Request code 7 must match the case in onRequestPermissionsResult, or the answer is
            // ignored.
            ActivityCompat.requestPermissions(activity, permissions, 7);
        }
    }

    /**
     * True when the system would explain any of the permissions before asking again.
     */
    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the activity weakly so a pending rationale callback does not keep it alive. If the
     * activity is gone, proceed and cancel do nothing.
     */
    private static final class PermissionCallbackHolder implements PermissionRequest {

        private final WeakReference<SubmitMomentActivity> activityRef;

        private PermissionCallbackHolder(SubmitMomentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SubmitMomentActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, 7);
            }
        }

        @Override
        public void cancel() {
            SubmitMomentActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }
    }

    static void onRequestPermissionsResult(SubmitMomentActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                // Rationale is checked after the denial: no rationale then means the user blocked
                // further prompts. Any other request code falls through untouched.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onGranted();
                } else {
                    if (!shouldShowRationale(activity, permissions)) {
                        // permanently denied
                        activity.onCameraPermissionDeniedForever();
                    } else {
                        // denied, but the request may be shown again
                        activity.onCameraPermissionDenied();
                    }
                }
                break;
        }
    }
}
