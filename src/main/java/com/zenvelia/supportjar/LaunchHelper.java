package com.zenvelia.supportjar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.zenvelia.supportjar.plugin.IX5Distribute;
import com.zenvelia.supportjar.plugin.X5ProxyBundle;
import com.zenvelia.supportjar.utils.DexPluginPackage;
import com.zenvelia.supportjar.utils.FileUtil;
import com.zenvelia.supportjar.utils.X5Log;

import java.io.File;

/**
 * Singleton that starts X5 plugin games from the host's current activity.
 */
public class LaunchHelper {
	private static final String TAG = "LaunchHelper";
	private static LaunchHelper launchHelper = new LaunchHelper();

	private Activity currentActivity;

	private LaunchHelper() {
	}

	public static LaunchHelper ins() {
		return launchHelper;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		X5Log.d(TAG, "setCurrentActivity:" + activity);
		currentActivity = activity;
	}

	/**
	 * Hands the data to the plugin through LogicHelper's bundle, loads the package and lets its
	 * distribute open the game from the current activity. A null path means the package copied to
	 * FileUtil.getX5GameLocalFile(); null data keeps the last bundle. A package that is missing or
	 * another one than loaded before is loaded anew. Throws X5PlugsException when the package
	 * cannot be loaded.
	 */
	public void launchX5Game(String x5LocalPath, ArrayMap<String, Object> data) {
		File apkFile = x5LocalPath != null ? new File(x5LocalPath) : FileUtil.getX5GameLocalFile();
		if (data != null) {
			X5ProxyBundle bundle = new X5ProxyBundle();
			bundle.setBundleData(data);
			LogicHelper.ins().setBundle(bundle);
		}
		DexPluginPackage loaded = DexPluginPackage.ins();
		if (loaded.packagePath != null && !loaded.packagePath.equals(apkFile.getAbsolutePath())) {
			LogicHelper.ins().clear();
		}
		LogicHelper.ins().loadX5(apkFile);
		IX5Distribute distribute = LogicHelper.ins().getX5Distribute();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		distribute.openX5GameActivity(currentActivity, intent);
	}
}
