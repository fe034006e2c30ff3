package com.tencent.gamehelper;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tencent.gamehelper.view.TGTToast;

/**
 * Base of the app's fragments: toasts, the progress dialog and the permission requests go
 * through the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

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

    public void requestCameraPermission() {
        BaseActivity activity = baseActivity();
        if (activity != null) {
            activity.requestCameraPermission();
        }
    }

    public void requestLocationPermission() {
        BaseActivity activity = baseActivity();
        if (activity != null) {
            activity.requestLocationPermission();
        }
    }

    public void requestAccessExtStoragePermission() {
        BaseActivity activity = baseActivity();
        if (activity != null) {
            activity.requestAccessExtStoragePermission();
        }
    }

    /**
     * False once the fragment has left its activity or the activity is going away.
     */
    public boolean isAvailable() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /**
     * True once the fragment is gone from its activity or the activity is finishing.
     */
    public boolean isDestroyedOrFinishing() {
        return !isAvailable();
    }
}
