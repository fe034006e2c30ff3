package com.cyvadex.supportjar.plugin;

import com.cyvadex.supportjar.IX52Distribute;
import com.cyvadex.supportjar.X52LogicHelper;
import com.cyvadex.supportjar.bean.LaunchEnum;
import com.cyvadex.supportjar.utils.APPluginUtils;
import com.cyvadex.supportjar.utils.X5Log;

import java.io.File;
import java.io.IOException;

/**
 * Loads a native library that DexPluginPackage extracted from the plugin archive into the
 * plugin's lib folder. The plugin's distribute loads it in its own class loader when there is
 * one; else the host loads it.
 */
public class CLibrary {

	private static final String TAG = "CLibrary";

	public void loadLibrary(IX52Distribute distribute, String libraryName) {
		String path;
		try {
			path = APPluginUtils.getLibPath(X52LogicHelper.ins().getHostContext(),
					LaunchEnum.LAUNCH_X52_MOBILE.getLaunchName()) + File.separator + "lib" + libraryName + ".so";
		} catch (IOException e) {
			X5Log.e(TAG, "no lib folder for:" + libraryName + "  " + e);
			return;
		}
		X5Log.i(TAG, "loadLibrary:" + path);
		if (distribute != null) {
			distribute.loadInnerLibrary(path);
		} else {
			System.load(path);
		}
	}
}
