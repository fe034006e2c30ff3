package com.zenvelia.supportjar.proxy;

import android.text.TextUtils;

import com.zenvelia.supportjar.utils.DexPluginPackage;

/**
 * Host activity that runs an X5 plugin activity: it creates the class named by the
 * "target_ins_activity" extra (else the plugin package's first activity) from the loaded
 * DexPluginPackage and forwards its lifecycle to it. Without a loaded plugin it finishes.
 */
public class PX5GameActivity extends PluginProxyActivity {

	public static final String TARGET_INS_ACTIVITY_KEY = "target_ins_activity";

	@Override
	protected X5PluginActivity createPluginActivity(String target) {
		DexPluginPackage plugin = DexPluginPackage.ins();
		if (TextUtils.isEmpty(target)) {
			target = plugin.defaultActivity;
		}
		if (plugin.classLoader == null || TextUtils.isEmpty(target)) {
			return null;
		}
		return newPluginActivity(plugin.loadDexClass(target), target, plugin.packageName, plugin.classLoader, plugin.packageInfo);
	}
}
