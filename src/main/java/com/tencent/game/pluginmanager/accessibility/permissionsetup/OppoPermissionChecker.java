package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.popup.TipsPopupWindow;
import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.gamehelper.manager.UserConfigManager;

/**
 * Guides the user through up to four OPPO settings in a fixed order: phone, auto-run, floating
 * window, notification. Each step starts only from the callback of the previous one.
 */
public class OppoPermissionChecker {

    /**
     * 检查OPPO必要权限，并引导需要检查的设置权限
     */
    public static void checkOppoPermissions(final Activity activity) {
        //进入检查先弹窗
        TipsPopupWindow.getInstance(activity).showDefault();
        //1确认需要检查
        if (!FloatingWindowChecker.needPermissionSetup(activity)) {
            //无需处理
            TLog.i("OppoPermissionCheckTask", "not need set permission");
            // The tips popup was already shown above, so it is dismissed on this early return.
            TipsPopupWindow.getInstance(activity).dismiss();
            return;
        }


        //2确认隐私权限
        if (!PermissionHelper.isShieldPhoneEnabled()) {
            //需要隐私权限
            OppoPermissionSetting.openOppoPhonePermission(activity, new ResultCallback() {
                // Each callback rechecks everything with hasAllOppoPermissions rather than
                // trusting its own result flag, since several permissions can change in one visit.
                @Override
                public void onResult(boolean result, int resultCode) {
                    //检查权限状态
                    if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                        TLog.i("OppoPermissionCheckTask", "after phone perm set, all perm ok");
                        TipsPopupWindow.getInstance(activity).dismiss();
                    } else if (!PermissionHelper.isAutoRunEnabled()) {
                        //需要检查自启动权限
                        OppoPermissionSetting.openOppoAutoRunPermission(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean result, int resultCode) {
                                //检查剩余权限
                                if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                                    TLog.i("OppoPermissionCheckTask", "after set auto run perm, all perm ok");
                                    TipsPopupWindow.getInstance(activity).dismiss();
                                } else if (!PermissionHelper.canShowFloatingWindow(activity)) {
                                    OppoPermissionSetting.openOppoFloatingWindowPermission(activity, new ResultCallback() {
                                        @Override
                                        public void onResult(boolean result, int resultCode) {
                                            if (hasAllOppoPermissions(activity)) {
                                                TLog.i("OppoPermissionCheckTask", "after set auto run perm, all perm ok");
                                                TipsPopupWindow.getInstance(activity).dismiss();
                                            } else if (!OppoPermissionChecker.isNotificationPermTried(activity)) {
                                                //检查通知权限
                                                OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                                                    @Override
                                                    public void onResult(boolean result, int resultCode) {
                                                        TipsPopupWindow.getInstance(activity).dismiss();
                                                        //四种权限检查完毕，做最后一次检查
                                                        if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                                                            TLog.i("OppoPermissionCheckTask", "after set notification perm, all perm ok");
                                                        } else {
                                                            TLog.i("OppoPermissionCheckTask", "perm set failed");
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (!PermissionHelper.canShowFloatingWindow(activity)) {
                        OppoPermissionSetting.openOppoFloatingWindowPermission(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean result, int resultCode) {
                                if (!hasAllOppoPermissions(activity) && !OppoPermissionChecker.isNotificationPermTried(activity)) {
                                    //检查通知权限
                                    OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                                        @Override
                                        public void onResult(boolean result, int resultCode) {
                                            TipsPopupWindow.getInstance(activity).dismiss();
                                        }
                                    });
                                } else {
                                    TipsPopupWindow.getInstance(activity).dismiss();
                                }
                            }
                        });
                    } else if (!OppoPermissionChecker.isNotificationPermTried(activity)) {
                        //检查通知权限
                        OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean result, int resultCode) {
                                TipsPopupWindow.getInstance(activity).dismiss();
                            }
                        });
                    } else {
                        TipsPopupWindow.getInstance(activity).dismiss();
                    }

                }
            });
        } else if (!PermissionHelper.isAutoRunEnabled()) {
            //需要检查自启动权限
            OppoPermissionSetting.openOppoAutoRunPermission(activity, new ResultCallback() {
                @Override
                public void onResult(boolean result, int resultCode) {
                    //检查剩余权限
                    if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                        TLog.i("OppoPermissionCheckTask", "after set auto run perm, all perm ok");
                        TipsPopupWindow.getInstance(activity).dismiss();
                    } else if (!PermissionHelper.canShowFloatingWindow(activity)) {
                        OppoPermissionSetting.openOppoFloatingWindowPermission(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean result, int resultCode) {
                                if (hasAllOppoPermissions(activity)) {
                                    TipsPopupWindow.getInstance(activity).dismiss();
                                    TLog.i("OppoPermissionCheckTask", "after set auto run perm, all perm ok");
                                } else if (!OppoPermissionChecker.isNotificationPermTried(activity)) {
                                    //检查通知权限
                                    OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                                        @Override
                                        public void onResult(boolean result, int resultCode) {
                                            TipsPopupWindow.getInstance(activity).dismiss();
                                            if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                                                TLog.i("OppoPermissionCheckTask", "after set notification perm, all perm ok");
                                            } else {
                                                TLog.i("OppoPermissionCheckTask", "perm set failed");
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        TipsPopupWindow.getInstance(activity).dismiss();
                    }
                }
            });
        } else {
            // The notification check below runs here only when the floating window is already
            // allowed; otherwise it is reached from the floating-window callback.
            if (!PermissionHelper.canShowFloatingWindow(activity)) {
                OppoPermissionSetting.openOppoFloatingWindowPermission(activity, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, int resultCode) {
                        if (hasAllOppoPermissions(activity)) {
                            TLog.i("OppoPermissionCheckTask", "after set auto run perm, all perm ok");
                            TipsPopupWindow.getInstance(activity).dismiss();
                        } else if (!OppoPermissionChecker.isNotificationPermTried(activity)){
                            //检查通知权限
                            OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                                @Override
                                public void onResult(boolean result, int resultCode) {
                                    TipsPopupWindow.getInstance(activity).dismiss();
                                    if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                                        TLog.i("OppoPermissionCheckTask", "after set notification perm, all perm ok");
                                    } else {
                                        TLog.i("OppoPermissionCheckTask", "perm set failed");
                                    }

                                }
                            });
                        } else {
                            TipsPopupWindow.getInstance(activity).dismiss();
                        }
                    }
                });
            } else if (!isNotificationPermTried(activity)) {
                //通知权限未进行过尝试检查，则尝试检查。
                OppoPermissionSetting.openOppoNotificationPermission(activity, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, int resultCode) {
                        TipsPopupWindow.getInstance(activity).dismiss();
                        if (OppoPermissionChecker.hasAllOppoPermissions(activity)) {
                            TLog.i("OppoPermissionCheckTask", "after set notification perm, all perm ok");
                        } else {
                            TLog.i("OppoPermissionCheckTask", "perm set failed");
                        }

                    }
                });
            }
        }
    }

    /**
     * Basic-check ROMs need three permissions, and only while setup is still needed. Full-check
     * ROMs also need the notification step tried. Any other ROM counts as complete.
     */
    public static boolean hasAllOppoPermissions(Context context) {
        if (FloatingWindowChecker.isBasicCheckRom() && FloatingWindowChecker.needPermissionSetup(context)) {
            return PermissionHelper.isShieldPhoneEnabled()
                    && PermissionHelper.isAutoRunEnabled()
                    && PermissionHelper.canShowFloatingWindow(context);
        } else if(FloatingWindowChecker.isFullCheckRom()) {
            return PermissionHelper.canShowFloatingWindow(context)
                    && PermissionHelper.isAutoRunEnabled()
                    && PermissionHelper.isShieldPhoneEnabled()
                    && isNotificationPermTried(context);

        }
        return true;
    }

    private static boolean isNotificationPermTried(final Context context){
        // Counts as done once a setup attempt was stored, even if the permission was never
        // granted, so the notification step is offered at most once.
        return UserConfigManager.getInstance().getBoolean("OPPO_NOTI_PERM_TRY_OPENED") || PermissionHelper.hasNotificationPermission(
                context);
    }
}
