package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.v2.SettingInfo;
import com.tencent.game.pluginmanager.accessibility.v2.SettingManager;
import com.tencent.game.pluginmanager.accessibility.v2.TaskListener;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.ui.auxiliary.ManualOpenReporter;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * 配置指定游戏权限工具类
 *
 */
public class GameAccessibilitySetup {

    /**
     * 开启自启动权限
     *
     */
    public static void openAutoRunPermission(final Context context,final ResultCallback callback) {
        // The settings page is launched first so the accessibility task started below runs against
        // it; the boolean result is ignored here.
        MiuiUtil.openAutoStartSettings(context);
        SettingInfo.TaskInfo autorunTaskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> autorunSteps = new LinkedList<>();
        {
            SettingInfo.StepInfo stepInfo1 = new SettingInfo.StepInfo();
            stepInfo1.needScroll = true;
            stepInfo1.step = SettingInfo.Step.ONE;
            // MIUI 6 gets a longer wait (6000 ms vs 2000 ms) before the app name must be found on
            // screen.
            stepInfo1.timeout = MiuiUtil.isMiuiV6() ? 6000 : 2000;
            stepInfo1.textsToFound = Arrays.asList(AccessibilityConfig.appName);
            autorunSteps.add(stepInfo1);
        }
        autorunTaskInfo.steps = autorunSteps;
        autorunTaskInfo.toEnableFunction = true;
        autorunTaskInfo.checkedIsEnabled = true;
        autorunTaskInfo.pkg = "com.tencent.gamehelper.codol";
        autorunTaskInfo.needBack = false;
        autorunTaskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                TLog.i("MUISetting", "openAutoRunPermisson success:" + success);
                // The flag is stored as true even when success is false, unlike the OPPO auto-run
                // path which stores the result.
                UserConfigManager.getInstance().putBoolean("auto_run_enable", true);
                ManualOpenReporter.reportManualOpenAutorun(true);
                // The task is reset before the callback so a new task can be started from inside
                // the callback.
                SettingManager.getInstance().resetTask();
                callback.onResult(success,0);
            }
        };
        SettingManager.getInstance().startTask(autorunTaskInfo);
    }

    /**
     * 设置应用显示悬浮窗权限
     *
     */
    public static void openFloatingWindowPermission(final Context context, final ResultCallback callback) {
        // The permission page opened is for a different package than the task pkg set below.
        MiuiUtil.openAppPermissionSettings(context, "com.tencent.gamehelper.smoba");
        SettingInfo.TaskInfo floatTaskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> floatSteps = new LinkedList<>();
        {
            SettingInfo.StepInfo stepInfo1 = new SettingInfo.StepInfo();
            stepInfo1.step = SettingInfo.Step.ONE;
            stepInfo1.needScroll = true;
            stepInfo1.textsToFound = Arrays.asList("显示悬浮窗");
            // MIUI 6 waits 5000 ms for the entry to appear; other versions wait 2000 ms.
            stepInfo1.timeout = MiuiUtil.isMiuiV6() ? 5000 : 2000;
            floatSteps.add(stepInfo1);
            // Step two has no timeout or scroll set, so it relies on StepInfo defaults.
            SettingInfo.StepInfo stepInfo2 = new SettingInfo.StepInfo();
            stepInfo2.step = SettingInfo.Step.TWO;
            stepInfo2.textsToFound = Arrays.asList("允许");
            floatSteps.add(stepInfo2);
        }
        floatTaskInfo.steps = floatSteps;
        floatTaskInfo.toEnableFunction = true;
        floatTaskInfo.checkedIsEnabled = true;
        floatTaskInfo.pkg = "com.tencent.gamehelper.codol";
        floatTaskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                TLog.i("MUISetting", "success:" + success);
                // Reset happens before the callback, so a chained task started by the callback is
                // not cleared.
                SettingManager.getInstance().resetTask();
                callback.onResult(success,0);
                ManualOpenReporter.reportManualOpenFloatingWindow(success);
            }
        };
        SettingManager.getInstance().startTask(floatTaskInfo);
    }
}
