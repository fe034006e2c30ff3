package com.cyvadex.supportjar.proxy;

import android.text.TextUtils;

import com.cyvadex.supportjar.utils.DexPluginPackage;
import com.zenvelia.supportjar.proxy.PluginProxyActivity;
import com.zenvelia.supportjar.proxy.X5PluginActivity;

/**
 * Host activity that runs an X52 plugin activity: X52LaunchHelper sends every plugin activity
 * start here with the class name in the "target_ins_activity" extra; this creates that class from
 * ProxyFactory's current DexPluginPackage and forwards its lifecycle to it. Without a loaded
 * plugin or a target it finishes.
 */
public class PX52GameActivity extends PluginProxyActivity {

	@Override
	protected X5PluginActivity createPluginActivity(String target) {
		DexPluginPackage plugin = ProxyFactory.ins().getCurrentDexPlugin();
		if (plugin == null || plugin.classLoader == null || TextUtils.isEmpty(target)) {
			return null;
		}
		return newPluginActivity(plugin.loadDexClass(target), target, plugin.packageName, plugin.classLoader, plugin.packageInfo);
	}

	@Override
	public X52PluginActivity getPluginActivity() {
		return (X52PluginActivity) super.getPluginActivity();
	}
}
