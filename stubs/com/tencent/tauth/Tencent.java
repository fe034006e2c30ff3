/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth; not served): the members the app calls.
 * Sharing opens the QQ app by intent; the result comes back through onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * shareToQQ / shareToQzone start {@link #ACTION_SHARE} for result ({@link #REQUEST_QQ_SHARE},
 * {@link #REQUEST_QZONE_SHARE}) with the share bundle; when no QQ app takes it the listener gets
 * onError. onActivityResultData reports RESULT_OK as onComplete, a result carrying
 * {@link #EXTRA_ERROR} as onError and anything else as onCancel.
 */
public class Tencent {
    public static final String ACTION_SHARE = "com.tencent.tauth.SHARE";
    public static final String EXTRA_ERROR = "tauth_error";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("appid", appId);
        if (params != null) {
            intent.putExtras(params);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", ""));
            }
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            listener.onError(new UiError(-1, error, ""));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
