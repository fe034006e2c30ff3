package com.tencent.gamehelper;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tencent.gamehelper.view.TGTToast;

import permissions.dispatcher.PermissionUtils;

/**
 * Base of the app's fragments: toasts and the progress dialog go through the hosting
 * BaseActivity; camera and location permissions are asked for by the fragment itself and the
 * answer comes back to its on...Granted / on...Denied hooks.
 */
public class BaseFragment extends Fragment {
    private static final int REQUEST_CAMERA = 20;
    private static final int REQUEST_LOCATION = 21;
    private static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private BaseActivity baseActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void showToast(String msg) {
        Activity activity = getActivity();
        if (activity != null && msg != null) {
            TGTToast.showToast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    public void showProgress(String msg) {
        BaseActivity activity = baseActivity();
        if (activity != null) {
            activity.showProgress(msg);
        }
    }

    public void hideProgress() {
        BaseActivity activity = baseActivity();
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * True once the fragment is gone from its activity or the activity is finishing.
     */
    public boolean isDestroyedOrFinishing() {
        Activity activity = getActivity();
        return !isAdded() || activity == null || activity.isFinishing();
    }

    public void requestCameraPermission() {
        if (getContext() == null) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(getContext(), PERMISSION_CAMERA)) {
            onCameraGranted();
        } else {
            requestPermissions(PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    public void requestLocationPermission() {
        if (getContext() == null) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(getContext(), PERMISSION_LOCATION)) {
            onLocationGranted();
        } else {
            requestPermissions(PERMISSION_LOCATION, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = PermissionUtils.verifyPermissions(grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (granted) {
                onCameraGranted();
            } else {
                PermissionDialog.showDeniedDialog(getActivity(), "相机");
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (granted) {
                onLocationGranted();
            } else if (!shouldShowRequestPermissionRationale(PERMISSION_LOCATION[0])) {
                onLocationNeverAskResult();
            } else {
                onLocationDenied();
            }
        }
    }

    public void onCameraGranted() {
    }

    public void onLocationGranted() {
    }

    public void onLocationDenied() {
        PermissionDialog.dismissDialog();
    }

    /**
     * Refused for good: the dialog leading to the app's settings page is shown.
     */
    public void onLocationNeverAskResult() {
        PermissionDialog.showNeverAskDialog(getActivity(), "定位");
    }
}
