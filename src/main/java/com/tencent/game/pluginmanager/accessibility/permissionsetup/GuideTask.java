package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.v2.SettingInfo;
import com.tencent.game.pluginmanager.accessibility.v2.SettingManager;
import com.tencent.game.pluginmanager.accessibility.v2.TaskListener;
import com.tencent.gamehelper.manager.UserConfigManager;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Builds and starts a settings task from its step texts, the way the OPPO and MIUI set-ups do:
 * one step a screen, the app's row found by scrolling, the flag stored and the callback told at
 * the end.
 */
final class GuideTask {
    private static final SettingInfo.Step[] STEPS = SettingInfo.Step.values();

    /**
     * texts[i] are the texts of step i; scrollStep is the step that has to scroll (-1: none);
     * flagKey, when not null, stores the result in UserConfigManager; resultCode goes to the
     * callback.
     */
    static void start(final String name, String[][] texts, int scrollStep, final String flagKey,
                      final int resultCode, final ResultCallback callback) {
        SettingInfo.TaskInfo taskInfo = new SettingInfo.TaskInfo();
        LinkedList<SettingInfo.StepInfo> steps = new LinkedList<>();
        for (int i = 0; i < texts.length && i < STEPS.length; i++) {
            SettingInfo.StepInfo step = new SettingInfo.StepInfo();
            step.step = STEPS[i];
            step.textsToFound = Arrays.asList(texts[i]);
            step.needScroll = i == scrollStep;
            if (i == 0)
                step.timeout = 2000;
            steps.add(step);
        }
        taskInfo.steps = steps;
        taskInfo.toEnableFunction = true;
        taskInfo.checkedIsEnabled = true;
        taskInfo.backDelay = 600;
        taskInfo.pkg = "com.tencent.gamehelper.codol";
        taskInfo.listener = new TaskListener() {
            @Override
            public void onResult(boolean success) {
                TLog.i("GuideTask", name + " success:" + success);
                if (flagKey != null)
                    UserConfigManager.getInstance().putBoolean(flagKey, success);
                SettingManager.getInstance().resetTask();
                if (callback != null)
                    callback.onResult(success, resultCode);
            }
        };
        SettingManager.getInstance().startTask(taskInfo);
    }
}
