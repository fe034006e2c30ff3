package com.tencent.game.pluginmanager.accessibility.v2;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.common.log.TLog;

import java.util.List;

/**
 * Runs one settings task at a time. The accessibility service hands it every window change;
 * the current step looks for its texts on screen, taps the element (scrolling when asked) and
 * moves on. A step that finds nothing before its timeout ends the task with false; the last step
 * done ends it with true. On the last step a switch already in the wanted state is left as is.
 */
public class SettingManager {
    private static final String TAG = "SettingManager";
    private static volatile SettingManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SettingInfo.TaskInfo task;
    private int stepIndex;
    private AccessibilityService service;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            TLog.i(TAG, "step " + stepIndex + " timed out");
            finish(false);
        }
    };

    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (SettingManager.class) {
                if (instance == null)
                    instance = new SettingManager();
            }
        }
        return instance;
    }

    /**
     * Starts a task, dropping any task still running (its listener is not told).
     */
    public synchronized void startTask(SettingInfo.TaskInfo taskInfo) {
        resetTask();
        if (taskInfo == null || taskInfo.steps == null || taskInfo.steps.isEmpty()) {
            if (taskInfo != null && taskInfo.listener != null)
                taskInfo.listener.onResult(false);
            return;
        }
        task = taskInfo;
        stepIndex = 0;
        handler.postDelayed(timeout, currentStep().timeout);
        if (service != null)
            runStep(service);
    }

    public synchronized void resetTask() {
        handler.removeCallbacks(timeout);
        task = null;
        stepIndex = 0;
    }

    public synchronized boolean isRunning() {
        return task != null;
    }

    /**
     * Fed by the accessibility service with each window event.
     */
    public synchronized void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        this.service = service;
        if (task == null || event == null)
            return;
        int type = event.getEventType();
        if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
            runStep(service);
    }

    private SettingInfo.StepInfo currentStep() {
        return task.steps.get(stepIndex);
    }

    private void runStep(AccessibilityService service) {
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null)
            return;
        SettingInfo.StepInfo step = currentStep();
        AccessibilityNodeInfo target = find(root, step.textsToFound);
        if (target == null) {
            if (step.needScroll)
                scrollForward(root);
            return;
        }
        boolean last = stepIndex == task.steps.size() - 1;
        if (!(last && task.checkedIsEnabled && isInWantedState(target)))
            click(target);
        handler.removeCallbacks(timeout);
        if (last) {
            finish(true);
        } else {
            stepIndex++;
            handler.postDelayed(timeout, currentStep().timeout);
        }
    }

    private void finish(boolean success) {
        SettingInfo.TaskInfo done = task;
        if (done == null)
            return;
        handler.removeCallbacks(timeout);
        task = null;
        if (done.needBack && done.pkg != null && service != null) {
            final Context context = service;
            final String pkg = done.pkg;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                }
            }, done.backDelay);
        }
        if (done.listener != null)
            done.listener.onResult(success);
    }

    private boolean isInWantedState(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo check = findCheckable(node.getParent() != null ? node.getParent() : node);
        return check != null && check.isChecked() == task.toEnableFunction;
    }

    private static AccessibilityNodeInfo findCheckable(AccessibilityNodeInfo node) {
        if (node == null)
            return null;
        if (node.isCheckable())
            return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findCheckable(node.getChild(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static AccessibilityNodeInfo find(AccessibilityNodeInfo root, List<String> texts) {
        if (texts == null)
            return null;
        for (String text : texts) {
            if (text == null)
                continue;
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes != null && !nodes.isEmpty())
                return nodes.get(0);
        }
        return null;
    }

    private static void click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo n = node;
        while (n != null && !n.isClickable())
            n = n.getParent();
        (n != null ? n : node).performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    private static boolean scrollForward(AccessibilityNodeInfo node) {
        if (node == null)
            return false;
        if (node.isScrollable())
            return node.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        for (int i = 0; i < node.getChildCount(); i++) {
            if (scrollForward(node.getChild(i)))
                return true;
        }
        return false;
    }
}
