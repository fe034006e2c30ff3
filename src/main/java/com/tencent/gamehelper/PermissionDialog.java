package com.tencent.gamehelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.base.dialog.DialogHelper;

/**
 * The permission dialogs: why a permission is asked for, what happens when it is refused, and
 * the way to the app's settings page when it was refused for good. One dialog at a time.
 */
public class PermissionDialog {

    /**
     * The user's answer. Callers implement onConfirm/onCancel or onGranted/onDenied.
     */
    public interface PermissionDialogCallback {
        default void onConfirm() {
            onGranted();
        }

        default void onCancel() {
            onDenied();
        }

        default void onGranted() {
        }

        default void onDenied() {
        }
    }

    public interface PermissionDeniedCallback {
        void onRetry();
    }

    private static Dialog sDialog;

    private static void hold(Dialog dialog) {
        dismiss();
        sDialog = dialog;
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            sDialog = null;
        }
    }

    public static void dismissDialog() {
        dismiss();
    }

    private static boolean usable(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Asks the user to allow the permission; confirm goes on to the system request.
     */
    public static void showRationaleDialog(Context context, String permissionName, final PermissionDialogCallback callback) {
        if (!usable(context)) {
            return;
        }
        Dialog dialog = DialogHelper.showNormalDialog(context, "权限申请",
                "需要获取" + permissionName + "权限，以便正常使用相关功能", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback == null) {
                            return;
                        }
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.onConfirm();
                        } else {
                            callback.onCancel();
                        }
                    }
                });
        hold(dialog);
    }

    public static void showRationale(Context context, String permissionName, PermissionDialogCallback callback) {
        showRationaleDialog(context, permissionName, callback);
    }

    public static void show(Context context, String permissionName, PermissionDialogCallback callback) {
        showRationaleDialog(context, permissionName, callback);
    }

    public static void showDeniedDialog(Context context, String permissionName) {
        if (!usable(context)) {
            return;
        }
        hold(DialogHelper.showNormalDialog(context, "权限申请",
                "未获得" + permissionName + "权限，相关功能无法使用", "知道了", null, null));
    }

    /**
     * Refused for good: offers the app's settings page, where the user can still allow it.
     */
    public static void showNeverAskDialog(final Context context, String permissionName) {
        if (!usable(context)) {
            return;
        }
        hold(DialogHelper.showNormalDialog(context, "权限申请",
                "请在设置中开启" + permissionName + "权限，以便正常使用相关功能", "去设置", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openAppSettings(context);
                        }
                    }
                }));
    }

    public static void showDeniedForeverDialog(Context context, String permissionName) {
        showNeverAskDialog(context, permissionName);
    }

    /**
     * The app cannot start without the permissions: retry asks again, cancel closes the screen.
     */
    public static void showPermissionDenied(final Activity activity, final PermissionDeniedCallback callback) {
        if (!usable(activity)) {
            return;
        }
        hold(DialogHelper.showNormalDialog(activity, "权限申请",
                "缺少必要权限，应用无法正常使用", "重试", "退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (callback != null) {
                                callback.onRetry();
                            }
                        } else {
                            activity.finish();
                        }
                    }
                }));
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
