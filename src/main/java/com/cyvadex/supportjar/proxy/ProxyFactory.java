package com.cyvadex.supportjar.proxy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.cyvadex.supportjar.X52LogicHelper;
import com.cyvadex.supportjar.bean.LaunchEnum;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.cyvadex.supportjar.utils.DexPluginPackage;
import com.cyvadex.supportjar.utils.X5Log;

import java.util.HashMap;

/**
 * Keeps one DexPluginPackage per launch type; the one asked for last is the current plugin.
 */
public class ProxyFactory {

	private static final String TAG = "ProxyFactory";
	private static ProxyFactory factory = new ProxyFactory();

	private HashMap<LaunchEnum, DexPluginPackage> dexPlugins = new HashMap<>();
	private DexPluginPackage currentDexPlugin;

	private ProxyFactory() {
	}

	public static ProxyFactory ins() {
		return factory;
	}

	/**
	 * The plugin package of this launch type (made on first use); it becomes the current one.
	 */
	public DexPluginPackage getDexPlugin(LaunchEnum launchType) {
		DexPluginPackage plugin = dexPlugins.get(launchType);
		if (plugin == null) {
			plugin = new DexPluginPackage();
			dexPlugins.put(launchType, plugin);
		}
		currentDexPlugin = plugin;
		return plugin;
	}

	/**
	 * Null until a launch has loaded a plugin.
	 */
	public DexPluginPackage getCurrentDexPlugin() {
		return currentDexPlugin;
	}

	/**
	 * Drops the plugins' contexts, resources and loaded classes; their class loaders stay.
	 */
	public void clear() {
		for (DexPluginPackage plugin : dexPlugins.values()) {
			plugin.clear();
		}
	}

	/**
	 * Builds (once per clear) the current plugin's context: the host context with the plugin
	 * archive's assets, resources and class loader. It is stored on the plugin and on the launch
	 * bundle.
	 */
	public static Context CreateInnerProxyContext() {
		DexPluginPackage plugin = ins().getCurrentDexPlugin();
		Context host = X52LogicHelper.ins().getHostContext();
		if (plugin.innerContext == null) {
			try {
				AssetManager assets = AssetManager.class.newInstance();
				AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, plugin.packagePath);
				Resources hostRes = host.getResources();
				plugin.assetManager = assets;
				plugin.resources = new Resources(assets, hostRes.getDisplayMetrics(), hostRes.getConfiguration());
			} catch (Exception e) {
				X5Log.e(TAG, "plugin assets not opened:" + plugin.packagePath + "  " + e);
				plugin.assetManager = host.getAssets();
				plugin.resources = host.getResources();
			}
			plugin.innerContext = new InnerContext(host, plugin);
		}
		X52ProxyBundle bundle = X52LogicHelper.ins().getBundle();
		if (bundle != null) {
			bundle.setInnerContext(plugin.innerContext);
		}
		return plugin.innerContext;
	}

	private static class InnerContext extends ContextWrapper {
		private final DexPluginPackage plugin;

		InnerContext(Context base, DexPluginPackage plugin) {
			super(base);
			this.plugin = plugin;
		}

		@Override
		public AssetManager getAssets() {
			return plugin.assetManager;
		}

		@Override
		public Resources getResources() {
			return plugin.resources;
		}

		@Override
		public ClassLoader getClassLoader() {
			return plugin.classLoader != null ? plugin.classLoader : super.getClassLoader();
		}
	}
}
