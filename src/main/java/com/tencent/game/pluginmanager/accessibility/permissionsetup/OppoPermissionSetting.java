package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.game.pluginmanager.accessibility.v2.SettingInfo;
import com.tencent.game.pluginmanager.accessibility.v2.SettingManager;
import com.tencent.game.pluginmanager.accessibility.v2.TaskListener;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.ui.auxiliary.ManualOpenReporter;

import java.util.Arrays;
import java.util.LinkedList;

public class OppoPermissionSetting {

    /**
     * 设置OPPO隐私
     */
    public static void openOppoPhonePermission(final Context context, final ResultCallback callback) {
        // Only this method reports failure when the safe center cannot be opened; the other OPPO
        // setups ignore that result.
        if (!FloatingWindowChecker.openSafeCenter(context)) {
            TLog.i("OppoSetting", "launch oppo safe center failed");
            callback.onResult(false, -1);
            return;
        }
        SettingInfo.TaskInfo taskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> steps = new LinkedList<>();

        SettingInfo.StepInfo step1 = new SettingInfo.StepInfo();
        step1.step = SettingInfo.Step.ONE;
        step1.textsToFound = Arrays.asList("权限隐私");
        step1.timeout = 2000;
        steps.add(step1);

        SettingInfo.StepInfo step2 = new SettingInfo.StepInfo();
        step2.step = SettingInfo.Step.TWO;
        step2.needScroll = true;
        step2.textsToFound = Arrays.asList("应用权限管理");
        steps.add(step2);

        // The step order depends on API level. From 23 the app is chosen first and then the phone
        // permission; below 23 the phone permission is chosen first and then the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SettingInfo.StepInfo step3 = new SettingInfo.StepInfo();
            step3.needScroll = true;
            taskInfo.checkedIsEnabled = true;
            step3.step = SettingInfo.Step.THREE;
            step3.textsToFound = Arrays.asList(AccessibilityConfig.appName);
            steps.add(step3);

            SettingInfo.StepInfo step4 = new SettingInfo.StepInfo();
            step4.step = SettingInfo.Step.FOUR;
            step4.textsToFound = Arrays.asList("电话");
            steps.add(step4);

            SettingInfo.StepInfo step5 = new SettingInfo.StepInfo();
            step5.step = SettingInfo.Step.FIVE;
            step5.textsToFound = Arrays.asList("允许");
            steps.add(step5);
        } else {
            SettingInfo.StepInfo step3 = new SettingInfo.StepInfo();
            step3.step = SettingInfo.Step.THREE;
            step3.textsToFound = Arrays.asList("电话");
            steps.add(step3);

            SettingInfo.StepInfo step4 = new SettingInfo.StepInfo();
            step4.needScroll = true;
            taskInfo.checkedIsEnabled = true;
            step4.step = SettingInfo.Step.FOUR;
            step4.textsToFound = Arrays.asList(AccessibilityConfig.appName);
            steps.add(step4);

            SettingInfo.StepInfo step5 = new SettingInfo.StepInfo();
            step5.step = SettingInfo.Step.FIVE;
            // Either label is accepted, since the confirm button text varies.
            step5.textsToFound = Arrays.asList("允许", "允许使用");
            steps.add(step5);
        }
        taskInfo.steps = steps;
        taskInfo.toEnableFunction = true;
        taskInfo.checkedIsEnabled = true;
        taskInfo.backDelay = 600;
        taskInfo.pkg = "com.tencent.gamehelper.codol";
        taskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                boolean result = success;
                // A permission that may be skipped is reported as granted to the callback and
                // reporter. The stored flag still keeps the raw success.
                if (FloatingWindowChecker.canSkipPermission(context)) {
                    result = true;
                }

                TLog.i("OppoSetting", "openPhonePermisson success:" + success + ", result:" + result);
                UserConfigManager.getInstance().putBoolean("shield_phone_enable", success);
                SettingManager.getInstance().resetTask();
                if (callback != null) {
                    callback.onResult(result, 0);
                }
                ManualOpenReporter.reportManualOpenPhone(result);
            }
        };
        SettingManager.getInstance().startTask(taskInfo);
    }

    /**
     * 设置OPPO自启动权限
     */
    public static void openOppoAutoRunPermission(final Context context, final ResultCallback callback) {
        FloatingWindowChecker.openSafeCenter(context);
        SettingInfo.TaskInfo taskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> steps = new LinkedList<>();

        SettingInfo.StepInfo step1 = new SettingInfo.StepInfo();
        step1.step = SettingInfo.Step.ONE;
        step1.textsToFound = Arrays.asList("权限隐私");
        step1.timeout = 2000;
        steps.add(step1);

        SettingInfo.StepInfo step2 = new SettingInfo.StepInfo();
        step2.step = SettingInfo.Step.TWO;
        step2.needScroll = true;
        step2.textsToFound = Arrays.asList("自启动管理");
        steps.add(step2);

        SettingInfo.StepInfo step3 = new SettingInfo.StepInfo();
        step3.needScroll = true;
        taskInfo.checkedIsEnabled = true;
        step3.step = SettingInfo.Step.THREE;
        step3.textsToFound = Arrays.asList(AccessibilityConfig.appName);
        steps.add(step3);

        taskInfo.steps = steps;
        taskInfo.toEnableFunction = true;
        taskInfo.checkedIsEnabled = true;
        taskInfo.pkg = "com.tencent.gamehelper.codol";
        taskInfo.backDelay = 600;
        taskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                boolean result = success;
                if (FloatingWindowChecker.canSkipPermission(context)) {
                    result = true;
                }
                TLog.i("OppoSetting", "openAutoRunPermisson success:" + success + ", result:" + result);
                // Stores the possibly overridden result, but the callback and reporter below
                // receive the raw success.
                UserConfigManager.getInstance().putBoolean("auto_run_enable", result);
                SettingManager.getInstance().resetTask();
                if (callback != null) {
                    callback.onResult(success, 0);
                }
                ManualOpenReporter.reportManualOpenAutorun(success);
            }
        };
        SettingManager.getInstance().startTask(taskInfo);
    }

    /**
     * 设置OPPO显示悬浮窗权限
     */
    public static void openOppoFloatingWindowPermission(Context context, final ResultCallback callback) {
        FloatingWindowChecker.openSafeCenter(context);
        SettingInfo.TaskInfo taskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> steps = new LinkedList<>();

        SettingInfo.StepInfo step1 = new SettingInfo.StepInfo();
        step1.step = SettingInfo.Step.ONE;
        step1.textsToFound = Arrays.asList("权限隐私");
        step1.timeout = 2000;
        steps.add(step1);

        SettingInfo.StepInfo step2 = new SettingInfo.StepInfo();
        step2.step = SettingInfo.Step.TWO;
        step2.needScroll = true;
        step2.textsToFound = Arrays.asList("悬浮窗管理");
        steps.add(step2);

        SettingInfo.StepInfo step3 = new SettingInfo.StepInfo();
        step3.needScroll = true;
        step3.step = SettingInfo.Step.THREE;
        step3.textsToFound = Arrays.asList(AccessibilityConfig.appName);
        steps.add(step3);

        taskInfo.steps = steps;
        taskInfo.toEnableFunction = true;
        taskInfo.checkedIsEnabled = true;
        taskInfo.pkg = "com.tencent.gamehelper.codol";
        taskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                TLog.i("OppoSetting", "openFloatingWindowPermisson success:" + success);
                UserConfigManager.getInstance().putBoolean("floating_window_enable", success);
                SettingManager.getInstance().resetTask();
                if (callback != null) {
                    callback.onResult(success, 0);
                }
                ManualOpenReporter.reportManualOpenFloatingWindow(success);
            }
        };
        SettingManager.getInstance().startTask(taskInfo);

    }

    /**
     *打开Oppo通知权限设置
     */
    public static void openOppoNotificationPermission(final Activity context, final ResultCallback callback) {
        // Falls back to the package string when the application info has no class name set.
        String appName = TextUtils.isEmpty(context.getApplicationInfo().name) ?
                "com.tencent.gamehelper.codol" :context.getApplicationInfo().name;

        SettingInfo.TaskInfo taskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> steps = new LinkedList<>();
        SettingInfo.StepInfo step1 = new SettingInfo.StepInfo();

        // Above API 24 the app's own notification page is opened directly, so one step is enough.
        // Otherwise the path goes through the general settings menus.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            if (!FloatingWindowChecker.openAppNotificationSettings(context, "com.tencent.gamehelper.codol", appName)) {
                // If the page fails to open, the callback is called with true, yet the task below
                // is still started and its listener calls the callback a second time.
                callback.onResult(true, 0);
                //打开失败，视为已完成
            }
            step1.step = SettingInfo.Step.ONE;
            step1.textsToFound = Arrays.asList("允许通知");
            step1.timeout = 2000;
            steps.add(step1);
        }else{
            AppUtil.openSettings(context,0);
            step1.step = SettingInfo.Step.ONE;
            step1.textsToFound = Arrays.asList("通知与状态栏");
            step1.timeout = 2000;
            steps.add(step1);

            SettingInfo.StepInfo step2 = new SettingInfo.StepInfo();
            step2.step = SettingInfo.Step.TWO;
            step2.textsToFound = Arrays.asList("通知管理");
            steps.add(step2);

            SettingInfo.StepInfo step3 = new SettingInfo.StepInfo();
            step3.step = SettingInfo.Step.THREE;
            step3.textsToFound = Arrays.asList(AccessibilityConfig.appName);
            step3.needScroll = true;
            steps.add(step3);

            SettingInfo.StepInfo step4 = new SettingInfo.StepInfo();
            step4.step = SettingInfo.Step.FOUR;
            step4.textsToFound = Arrays.asList("允许通知");
            steps.add(step4);
        }

        taskInfo.steps = steps;
        taskInfo.toEnableFunction = true;
        taskInfo.checkedIsEnabled = true;
        taskInfo.pkg = "com.tencent.gamehelper.codol";
        taskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                TLog.i("OppoSetting", "openSelfNotificationSetting success:" + success);
                //此函数通知权限只检查一次
                UserConfigManager.getInstance().putBoolean("OPPO_NOTI_PERM_TRY_OPENED", true);
                SettingManager.getInstance().resetTask();
                if(callback != null){
                    callback.onResult(success, 0);
                }
                ManualOpenReporter.reportManualOpenNotificationPerm(success);
            }
        };
        SettingManager.getInstance().startTask(taskInfo);

    }

}
