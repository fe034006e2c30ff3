package com.cyvadex.supportjar.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvadex.supportjar.X52LaunchHelper;
import com.cyvadex.supportjar.X52LogicHelper;
import com.cyvadex.supportjar.utils.X5Log;

/**
 * Keeps X52LaunchHelper's current activity up to date for the host's own activities, as the X5
 * listener (com.zenvelia.supportjar.listener) does for LaunchHelper: set on create and resume,
 * cleared on destroy when it is still the current one.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

	private String TAG = "X52ActivityLifecycleListener";
	private String hostPackageName;

	public ActivityLifecycleListener() {
		hostPackageName = X52LogicHelper.ins().getHostPackageName();
	}

	private boolean isHostActivity(Activity activity) {
		String packageName = activity.getApplicationContext().getPackageName();
		return hostPackageName != null && packageName.startsWith(hostPackageName);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (isHostActivity(activity)) {
			X52LaunchHelper.ins().setCurrentActivity(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isHostActivity(activity)) {
			X52LaunchHelper.ins().setCurrentActivity(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (X52LaunchHelper.ins().getCurrentActivity() == activity) {
			X5Log.d(TAG, "remove current activity:" + activity);
			X52LaunchHelper.ins().setCurrentActivity(null);
		}
	}
}
