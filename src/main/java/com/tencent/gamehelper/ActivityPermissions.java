package com.tencent.gamehelper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runtime permission requests of BaseActivity: already granted goes straight on; else the
 * rationale is shown first when the system asks for one, then the system request; the result
 * comes back through onPermissionsResult.
 */
final class ActivityPermissions {
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_LOCATION = 11;
    private static final int REQUEST_STORAGE = 12;

    private static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityPermissions() {
    }

    static void requestCameraPermission(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.cameraPermGranted();
        } else if (shouldShowRationale(target, PERMISSION_CAMERA)) {
            target.cameraPermShowRationale(new Request(target, PERMISSION_CAMERA, REQUEST_CAMERA));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void requestLocationPermission(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATION)) {
            target.locationPermGranted();
        } else if (shouldShowRationale(target, PERMISSION_LOCATION)) {
            target.locationShowRationale(new Request(target, PERMISSION_LOCATION, REQUEST_LOCATION));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_LOCATION);
        }
    }

    static void requestStoragePermission(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
            target.writeStoragePermGranted();
        } else if (shouldShowRationale(target, PERMISSION_STORAGE)) {
            target.writeExternalStorageShowRationale(new Request(target, PERMISSION_STORAGE, REQUEST_STORAGE));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, REQUEST_STORAGE);
        }
    }

    static void onPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
        boolean granted = PermissionUtils.verifyPermissions(grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (granted) {
                    target.cameraPermGranted();
                } else if (!shouldShowRationale(target, PERMISSION_CAMERA)) {
                    target.onCameraNeverAsk();
                } else {
                    target.cameraPermDenied();
                }
                break;
            case REQUEST_LOCATION:
                if (granted) {
                    target.locationPermGranted();
                } else if (!shouldShowRationale(target, PERMISSION_LOCATION)) {
                    target.locationPermNeverAsk();
                } else {
                    target.locationPermDenied();
                }
                break;
            case REQUEST_STORAGE:
                if (granted) {
                    target.writeStoragePermGranted();
                } else {
                    target.writeStoragePermDenied();
                }
                break;
            default:
                break;
        }
    }

    private static boolean shouldShowRationale(BaseActivity target, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(target, permission)) {
                return true;
            }
        }
        return false;
    }

    private static final class Request implements PermissionRequest {
        private final BaseActivity target;
        private final String[] permissions;
        private final int requestCode;

        Request(BaseActivity target, String[] permissions, int requestCode) {
            this.target = target;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(target, permissions, requestCode);
        }

        @Override
        public void cancel() {
            onPermissionsResult(target, requestCode, new int[]{PackageManager.PERMISSION_DENIED});
        }
    }
}
