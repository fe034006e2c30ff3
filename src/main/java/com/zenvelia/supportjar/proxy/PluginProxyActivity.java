package com.zenvelia.supportjar.proxy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.zenvelia.supportjar.utils.X5Log;

/**
 * Host activity that runs a plug-in activity (PX5GameActivity for X5 plug-ins, PX52GameActivity
 * for X52 ones): it creates the class named by the "target_ins_activity" extra and forwards its
 * lifecycle to it. Without a plug-in activity to show it finishes.
 */
public abstract class PluginProxyActivity extends BaseActivity {

	private static final String TAG = "PluginProxyActivity";

	private X5PluginActivity pluginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		String target = getIntent().getStringExtra("target_ins_activity");
		pluginActivity = createPluginActivity(target);
		if (pluginActivity == null) {
			X5Log.e(TAG, "no plugin activity to show:" + target);
			finish();
			return;
		}
		pluginActivity.ISetIntent(getIntent());
		pluginActivity.IOnCreate(savedInstanceState);
	}

	/**
	 * The plug-in activity named target, set up on this host; null when no plug-in is loaded or
	 * the class cannot be made.
	 */
	protected abstract X5PluginActivity createPluginActivity(String target);

	protected X5PluginActivity newPluginActivity(Class<?> clazz, String target, String packageName, ClassLoader loader, PackageInfo info) {
		try {
			if (clazz != null) {
				X5PluginActivity activity = (X5PluginActivity) clazz.newInstance();
				activity.IInit(packageName, target, this, loader, info);
				return activity;
			}
		} catch (Exception e) {
			X5Log.e(TAG, "create plugin activity failed:" + target + "  " + e);
		}
		return null;
	}

	public X5PluginActivity getPluginActivity() {
		return pluginActivity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (pluginActivity != null) {
			pluginActivity.IOnStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (pluginActivity != null) {
			pluginActivity.IOnRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pluginActivity != null) {
			pluginActivity.IOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pluginActivity != null) {
			pluginActivity.IOnPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pluginActivity != null) {
			pluginActivity.IOnStop();
		}
	}

	@Override
	protected void onDestroy() {
		if (pluginActivity != null) {
			pluginActivity.IOnDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (pluginActivity != null) {
			pluginActivity.IOnNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pluginActivity != null) {
			pluginActivity.IOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pluginActivity != null) {
			pluginActivity.IOnSaveInstanceState(outState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pluginActivity != null) {
			pluginActivity.IOnConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed() {
		if (pluginActivity != null) {
			pluginActivity.IOnbackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
