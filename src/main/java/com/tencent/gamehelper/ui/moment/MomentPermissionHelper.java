package com.tencent.gamehelper.ui.moment;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Camera and microphone permission flow for SubmitMomentActivity. Both permissions are always
 * requested together, under request code 7.
 */
final class MomentPermissionHelper {

    private final static String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    static void requestCameraPermission(SubmitMomentActivity activity) {
        // The outcome is reported to the activity in one of three ways: granted, a rationale shown
        // first, or a direct system request.
        if (b.a.c.a((Context) activity, permissions)) {
            activity.onCameraPermissionGranted();
        } else if (b.a.c.a(activity, permissions)) {
            activity.showPermissionRationale(new PermissionCallbackHolder(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 7);
        }
    }

    private static final class PermissionCallbackHolder implements b.a.b_2 {

        /**
         * Held weakly so a pending rationale does not keep a finished activity alive. Each
         * callback does nothing once the activity is gone.
         */
        private final WeakReference<SubmitMomentActivity> activityRef;

        private PermissionCallbackHolder(SubmitMomentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a() {
            SubmitMomentActivity activity = activityRef.get();
            if (activity != null) {
                // Uses the same code 7 so the result reaches the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, 7);
            }
        }

        @Override
        public void b() {
            SubmitMomentActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraPermissionDenied();
            }
        }
    }

    static void onRequestPermissionsResult(SubmitMomentActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Codes other than 7 are ignored.
            case 7:
                if (b.a.c.a(grantResults)) {
                    activity.onCameraPermissionGranted();
                } else {
                    if (!b.a.c.a(activity, permissions)) {
                        // permanently denied
                        activity.onCameraPermissionPermanentlyDenied();
                    } else {
                        // denied, but the request may be shown again
                        activity.onCameraPermissionDenied();
                    }
                }
                break;
        }
    }
}
