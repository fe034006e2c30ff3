/*
 * Tracks activity lifecycle events across the application so that LaunchHelper's current-activity
 * pointer follows the foreground activity of the host package. Every callback except
 * onActivitySaveInstanceState logs the event and passes a status string to refreshCycle.
 * refreshCycle ignores activities whose application package does not start with the host package
 * name. It sets the current activity on create and resume, and clears it on destroy only if it is
 * still the destroyed activity. It also finishes a launcher-started WelcomeActivity that is not
 * the task root, and has DownloadUtil show its loading view whenever an activity starts.
 */
package com.zenvelia.supportjar.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zenvelia.supportjar.LaunchHelper;
import com.zenvelia.supportjar.LogicHelper;
import com.zenvelia.supportjar.proxy.PX5GameActivity;
import com.zenvelia.supportjar.utils.DownloadUtil;
import com.zenvelia.supportjar.utils.X5Log;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.util.ArrayList;

/**
 * 监听activity生命周期
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private String TAG = "ActivityLifecycleListener";

    /**
     * refreshCycle compares these status constants with ==, so it matches only when callers pass
     * these same fields; an equal string built elsewhere would fall through every branch.
     */
    private final String STATUS_CREATED = "STATUS_CREATED";
    private final String STATUS_STARTED = "STATUS_STARTED";
    private final String STATUS_RESUMED = "STATUS_RESUMED";
    private final String STATUS_PAUSED = "STATUS_PAUSED";
    private final String STATUS_STOPPED = "STATUS_STOPPED";
    private final String STATUS_DESTROYED = "STATUS_DESTROYED";
    private ArrayList<Class<? extends Activity>> ignoreActivityList = new ArrayList<>();
    private String gameHelperPackageName = null;

    public ActivityLifecycleListener() {
        ignoreActivityList.add(PX5GameActivity.class);
        // The host package name is read once here, so LogicHelper must already know it when this
        // listener is constructed, and later changes are not seen.
        gameHelperPackageName = LogicHelper.ins().getHostPackageName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //每个页面开始执行
        X5Log.d(TAG, "onActivityCreated:" + activity);
        refreshCycle(activity, STATUS_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        X5Log.d(TAG, "onActivityStarted:" + activity);
        refreshCycle(activity, STATUS_STARTED);

        // This runs for every started activity, including ones outside the host package, because
        // the package filter applies only inside refreshCycle.
        DownloadUtil.ins().showLoading();

    }

    @Override
    public void onActivityResumed(Activity activity) {
        X5Log.d(TAG, "onActivityResumed:" + activity);
        refreshCycle(activity, STATUS_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        X5Log.d(TAG, "onActivityPaused:" + activity);
        refreshCycle(activity, STATUS_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        X5Log.d(TAG, "onActivityStopped:" + activity);
        refreshCycle(activity, STATUS_STOPPED);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        X5Log.d(TAG, "onActivitySaveInstanceState:" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //每个页面结束都执行
        X5Log.d(TAG, "onActivityDestroyed:" + activity);
        refreshCycle(activity, STATUS_DESTROYED);
    }

    private void refreshCycle(Activity activity, String status) {
        // The match uses the application context's package, not the activity class's package, and
        // it is a prefix test: with host "a.b", both "a.b.c" and "a.bc" pass.
        String currPackageName = activity.getApplicationContext().getPackageName();
        //如果包名不同，则不加入activity生命周期管理中
        if (!currPackageName.startsWith(gameHelperPackageName)) {
            X5Log.d(TAG, ("包名不同,不加入activity生命周期管理中!" + "activity对应的包名:") + currPackageName);
            return;
        }
        //刷新top activity
        if (status == STATUS_CREATED) {
            if (activity instanceof WelcomeActivity) {
                X5Log.d(TAG, "after  welcome");
                // A WelcomeActivity started with ACTION_MAIN and CATEGORY_LAUNCHER that is not the
                // task root was launched onto a task that already has activities, so it is
                // finished; it is still set as the current activity below.
                if (!activity.isTaskRoot()) {
                    Intent intent = activity.getIntent();
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                        activity.finish();
                    }
                }
            }
            X5Log.d(TAG, "refreshCycle:refresh top activity:" + activity);
            // Both create and resume take the pointer, so returning to an older activity makes it
            // current again.
            LaunchHelper.ins().setCurrentActivity(activity);
        } else if (status == STATUS_RESUMED) {
            LaunchHelper.ins().setCurrentActivity(activity);
        } else if (status == STATUS_DESTROYED) {
            Activity currActivity = LaunchHelper.ins().getCurrentActivity();
            X5Log.d(TAG, "refreshCycle:remove activity:" + activity + "  currentActivity:" + currActivity);
            // The pointer is cleared only when the destroyed activity is still the current one, so
            // a newer activity set by its own create or resume is not wiped when an older one is
            // destroyed later.
            if (currActivity != null && currActivity == activity) {
                LaunchHelper.ins().setCurrentActivity(null);
            }
        } else if (status == STATUS_PAUSED) {
            X5Log.d(TAG, ("refreshCycle:pause:") + activity);
        }
    }


}
