package com.zenvelia.supportjar;

import android.app.Application;
import android.content.Context;

import com.tencent.game.pluginmanager.ProcessUtil;

import com.zenvelia.supportjar.exception.X5PlugsException;
import com.zenvelia.supportjar.listener.ActivityLifecycleListener;
import com.zenvelia.supportjar.plugin.IX5Distribute;
import com.zenvelia.supportjar.plugin.X5ProxyBundle;
import com.zenvelia.supportjar.utils.DexPluginPackage;
import com.zenvelia.supportjar.utils.X5Log;

/**
 * Singleton that holds the host context, the launch bundle and the X5 plugin's IX5Distribute,
 * as X52LogicHelper does for X52 plugins.
 */
public class LogicHelper {
	private static final String TAG = "LogicHelper";
	/** the distribute class an X5 plugin package provides */
	public static final String DISTRIBUTE_CLASS_NAME = "com.h3d.qqx5.community.ui.X5GameDistribute";

	private static LogicHelper logicHelper = new LogicHelper();

	private Context mcontext;
	private X5ProxyBundle pBundle;
	private IX5Distribute mX5Distribute;

	private LogicHelper() {
	}

	public static LogicHelper ins() {
		return logicHelper;
	}

	public Context getHostContext() {
		return mcontext;
	}

	public String getHostPackageName() {
		return mcontext != null ? mcontext.getPackageName() : null;
	}

	/**
	 * Works once and only in the main process (the process named as the package): keeps the
	 * application as host context and registers the activity listener.
	 */
	public static void initX5APP(Application application) {
		if (ins().getHostContext() != null) {
			return;
		}
		if (ProcessUtil.isMainProcess(application)) {
			ins().mcontext = application;
			application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
			X5Log.d(TAG, "initX5APP");
		}
	}

	public X5ProxyBundle getBundle() {
		return pBundle;
	}

	public void setBundle(X5ProxyBundle bundle) {
		pBundle = bundle;
	}

	/**
	 * Loads the plugin package into DexPluginPackage (once until it is cleared). Throws unless
	 * initX5APP has run and the file exists.
	 */
	public DexPluginPackage loadX5(java.io.File apkFile) {
		if (getHostContext() == null) {
			throw new X5PlugsException("LogicHelper.initX5APP was not called in the application's onCreate");
		}
		if (!apkFile.exists()) {
			throw new X5PlugsException("no plugin package at " + apkFile);
		}
		return DexPluginPackage.ins().initX5(getHostContext(), apkFile);
	}

	/**
	 * The plugin's distribute, created and initialised once per loaded package. Throws when the
	 * package has no distribute class.
	 */
	public IX5Distribute getX5Distribute() {
		if (mX5Distribute == null) {
			Class<?> clazz = DexPluginPackage.ins().loadDexClass(DISTRIBUTE_CLASS_NAME);
			if (clazz == null) {
				throw new X5PlugsException("no " + DISTRIBUTE_CLASS_NAME + " in " + DexPluginPackage.ins().packagePath);
			}
			try {
				mX5Distribute = (IX5Distribute) clazz.newInstance();
			} catch (Exception e) {
				throw new X5PlugsException(e);
			}
			mX5Distribute.init(getHostContext());
		}
		return mX5Distribute;
	}

	/**
	 * Forgets the distribute and the loaded package, so the next launch loads again.
	 */
	public void clear() {
		mX5Distribute = null;
		DexPluginPackage.ins().clear();
	}
}
