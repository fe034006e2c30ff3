package com.cyvadex.supportjar.proxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.cyvadex.supportjar.utils.DexPluginPackage;
import com.cyvadex.supportjar.utils.X52Support_Global;
import com.cyvadex.supportjar.utils.X5Log;

/**
 * Host activity that runs an X52 plugin activity: X52LaunchHelper sends every plugin activity
 * start here with the class name in the "target_ins_activity" extra; this creates that class from
 * ProxyFactory's current DexPluginPackage and forwards its lifecycle to it. Without a loaded
 * plugin or a target it finishes.
 */
public class PX52GameActivity extends BaseActivity {

	private static final String TAG = "PX52GameActivity";

	private X52PluginActivity pluginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		DexPluginPackage plugin = ProxyFactory.ins().getCurrentDexPlugin();
		String target = getIntent().getStringExtra(X52Support_Global.TARGET_INS_ACTIVITY_BUNDLE_KEY);
		pluginActivity = null;
		if (plugin != null && plugin.classLoader != null && !TextUtils.isEmpty(target)) {
			try {
				Class<?> clazz = plugin.loadDexClass(target);
				if (clazz != null) {
					pluginActivity = (X52PluginActivity) clazz.newInstance();
				}
			} catch (Exception e) {
				X5Log.e(TAG, "create plugin activity failed:" + target + "  " + e);
			}
		}
		if (pluginActivity == null) {
			X5Log.e(TAG, "no plugin activity to show:" + target);
			finish();
			return;
		}
		pluginActivity.IInit(plugin.packageName, target, this, plugin.classLoader, plugin.packageInfo);
		pluginActivity.ISetIntent(getIntent());
		pluginActivity.IOnCreate(savedInstanceState);
	}

	public X52PluginActivity getPluginActivity() {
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
