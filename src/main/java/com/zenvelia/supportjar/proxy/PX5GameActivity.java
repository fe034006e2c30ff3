package com.zenvelia.supportjar.proxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.zenvelia.supportjar.utils.DexPluginPackage;
import com.zenvelia.supportjar.utils.X5Log;

/**
 * Host activity that runs an X5 plugin activity: it creates the class named by the
 * "target_ins_activity" extra (else the plugin package's first activity) from the loaded
 * DexPluginPackage and forwards its lifecycle to it. Without a loaded plugin it finishes.
 */
public class PX5GameActivity extends BaseActivity {

	private static final String TAG = "PX5GameActivity";
	public static final String TARGET_INS_ACTIVITY_KEY = "target_ins_activity";

	private X5PluginActivity pluginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		DexPluginPackage plugin = DexPluginPackage.ins();
		String target = getIntent().getStringExtra(TARGET_INS_ACTIVITY_KEY);
		if (TextUtils.isEmpty(target)) {
			target = plugin.defaultActivity;
		}
		pluginActivity = null;
		if (plugin.classLoader != null && !TextUtils.isEmpty(target)) {
			try {
				Class<?> clazz = plugin.loadDexClass(target);
				if (clazz != null) {
					pluginActivity = (X5PluginActivity) clazz.newInstance();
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
