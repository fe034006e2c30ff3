/*
 * Singleton holding the host context and the loaded plugin's state. initX5APP must run from the
 * Application in the main process before loadX5 can read the apk through the dex plugin and return
 * its versionCode. getX5Distribute then lazily creates the entry class, either the fixed
 * CLASSES_NAME or one named in an asset config file. It applies the parsed settings and calls init
 * with the stored bundle's inner context. clear drops the bundle contents and the cached instance,
 * so the next launch reloads them.
 */
package com.cyvadex.supportjar;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;

import com.cyvadex.supportjar.anno.VersionTag;
import com.cyvadex.supportjar.bean.LaunchEnum;
import com.zenvelia.supportjar.exception.X5PlugsException;
import com.cyvadex.supportjar.listener.ActivityLifecycleListener;
import com.cyvadex.supportjar.plugin.CLibrary;
import com.zenvelia.supportjar.plugin.IX5Distribute;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.cyvadex.supportjar.proxy.ProxyFactory;
import com.cyvadex.supportjar.utils.FileUtil;
import com.cyvadex.supportjar.utils.LogPointUtil;
import com.cyvadex.supportjar.utils.X52Support_Global;
import com.cyvadex.supportjar.utils.X5Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class X52LogicHelper {
	private static X52LogicHelper logicHelper = new X52LogicHelper();

	private CLibrary c_libraryLoader;

	private X52LogicHelper() {

	}
	public static X52LogicHelper ins() {
		return logicHelper;
	}

	private Context mcontext;

	public Context getHostContext() {
		return mcontext;
	}
	void setHostContext(Context hostContext) {
		this.mcontext = hostContext;
	}

	public String getHostPackageName() {
		String packageName = null;
		if (mcontext != null) {
			packageName = mcontext.getPackageName();
			String TAG = "getHostPackageName";
			X5Log.d(TAG, "hostPackageName:" + packageName);
		}
		return packageName;
	}
	/**
	 * Does nothing once the host context is set. It finds this pid among the running processes and
	 * initialises only when the process name equals the package name, so a process named for
	 * example pkg:push skips setup and keeps a null context.
	 */
	public static void initX5APP(final Application application) {
		if (ins().getHostContext() == null) {
			// 只在主进程中初始化
			int pid = android.os.Process.myPid();
			ActivityManager activityManager = (ActivityManager) application
					.getSystemService(Application.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcessList = activityManager
					.getRunningAppProcesses();
			String packageName = application.getPackageName();
			for (RunningAppProcessInfo appProcess : appProcessList) {
				if (pid == appProcess.pid) {
					String pidName = appProcess.processName;
					if (pidName.equals(packageName)) {
						X5Log.d("FileUtil", "appProcess.pid:" + appProcess.pid
								+ "   pid:" + pid + "    pidName:" + pidName
								+ "   packageName:" + application.getPackageName()); 
						
						ins().setHostContext(application);
						// Activity lifecycle callbacks exist only from API 14, so older devices
						// get no ActivityLifecycleListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
						}
						X5Log.d("FileUtil", "initX5APP");
					}
					// Stops at the first process with this pid, whether or not it is the main
					// process.
					break;
				}
			}
		}
	}

	/**
	 * Throws unless initX5APP has set the host context. Returns the plugin versionCode, or
	 * ERROR_APK_VERSION when the file is missing or cannot be parsed.
	 */
	public int loadX5(String apkLocalPath, LaunchEnum launchType) {
		if (ins().getHostContext() == null) {
			throw new X5PlugsException(
					"没有在application的oncreate之前调用LogicHelper的initX5APP方法,加载x5app失败!");
		}
		File apkFile = new File(apkLocalPath);
		if (apkFile.exists()) {
			// A null packageInfo from initX5 is reported as ERROR_APK_VERSION, the same as a
			// missing file.
			PackageInfo packageInfo = ProxyFactory.ins()
					.getDexPlugin(launchType)
					.initX5(ins().getHostContext(), apkFile,
							launchType.getLaunchName()).packageInfo;
			return packageInfo == null ? FileUtil.ERROR_APK_VERSION : packageInfo.versionCode;
		} else {
			return FileUtil.ERROR_APK_VERSION;
		}
	}
	
	/**
	 * Uses reflection on LayoutInflater's private sConstructorMap to remove cached view
	 * constructors whose class name starts with xmobile. Keys are collected first and removed
	 * afterwards, because removing entries while iterating the entry set throws
	 * ConcurrentModificationException. A missing field or denied access only prints the stack
	 * trace.
	 */
	private void clearInflateClassCache() {
		try {
			Field map = LayoutInflater.class
					.getDeclaredField("sConstructorMap");
			map.setAccessible(true);
			HashMap<String, Constructor> sConstructorMap = (HashMap<String, Constructor>) map
					.get(LayoutInflater.from(ins().getHostContext()));
			Iterator<Entry<String, Constructor>> iter = sConstructorMap
					.entrySet().iterator();

			Entry<String, Constructor> entry;

			List<String> uTargetList = new ArrayList<String>();

			while (iter.hasNext()) {
				entry = iter.next();
				String key = entry.getKey();
				Constructor c = entry.getValue();
				if (c.getName().startsWith("xmobile")) {
					uTargetList.add(key);
				}
			}
			for (String key : uTargetList) {
				sConstructorMap.remove(key);
			}
			Log.e("a", "maps:" + sConstructorMap.size());
			map.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies the log and product settings from the current dex plugin into the globals.
	 * getX5Distribute calls this after readDistributeConfigInAssets so that the parsed values
	 * apply.
	 */
	public void InitApkCfg() {
		X52Support_Global.OPEN_LOG = ProxyFactory.ins().getCurrentDexPlugin().openLog;
		X52Support_Global.ProductName = ProxyFactory.ins().getCurrentDexPlugin().productName;
	}

	public Context InitApkContext() {
		return ProxyFactory.CreateInnerProxyContext();
	}
	private X52ProxyBundle pBundle;
	public X52ProxyBundle getBundle() {
		return pBundle;
	}
	public void setBundle(X52ProxyBundle pBundle) {
		this.pBundle = pBundle;
	}
	public void putExtra(String key, Object value) {
		getBundle().put(key, value);
	}

	public <T> T getExtra(String key) {
		return getBundle().<T>get(key);
	}

	private IX52Distribute mX5Distribute;

	public IX52Distribute getX5Distribute() {
		if (mX5Distribute == null) {
			// Tries the fixed class name first. The asset config is read either way, because
			// reading it also sets the support version, log, animation and product fields on the
			// dex plugin.
			Class<?> myclass = ProxyFactory.ins().getCurrentDexPlugin().loadDexClass(X52Support_Global.CLASSES_NAME);
			InitApkContext();
			String distributeClassName = readDistributeConfigInAssets();
			if (myclass == null) {
				myclass = ProxyFactory.ins().getCurrentDexPlugin().loadDexClass(distributeClassName);
			}
			// Instantiation and access failures are caught and leave mX5Distribute null, so the
			// next call tries again.
			try {
				Object instance = myclass.newInstance();
				mX5Distribute = (IX52Distribute) instance;
				InitApkCfg();
				mX5Distribute.init(getHostContext(), pBundle.getInnerContext());
			} catch (InstantiationException e) {
				System.err.println("InstantiationException:" + e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.err.println("IllegalAccessException:" + e);
				e.printStackTrace();
			}

		}
		return mX5Distribute;
	}

	public IX5Distribute getX51Distribute() {
		return null;
	}

	/**
	 * Reads key=value lines from the plugin's config asset. Returns the distribute class name,
	 * null when that key never appears, or an empty string when the asset cannot be opened or
	 * read. Other recognised keys are written straight onto the current dex plugin, and unknown
	 * keys are ignored. For a line such as key=a=b, only a is kept.
	 */
	public String readDistributeConfigInAssets() {
		InputStream is = null;
		String result = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			is = ProxyFactory.ins().getCurrentDexPlugin().assetManager.open(X52Support_Global.LOAD_CLASSES_FILE_NAME);
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				String[] list = line.split("=");
				if(list[0].equals(X52Support_Global.DISTRIBUTE_IMPL_KEY)){
					result = line.split("=")[1];
				}else if(list[0].equals(X52Support_Global.SUPPORT_VERSION_KEY)){
					ProxyFactory.ins().getCurrentDexPlugin().dex_target_support_version = Integer.valueOf(line.split("=")[1]);
				}else if(list[0].equals(X52Support_Global.OPEN_LOG_KEY)){
					ProxyFactory.ins().getCurrentDexPlugin().openLog = Boolean.valueOf(line.split("=")[1]);
				}else if(list[0].equals(X52Support_Global.PLAY_ACTVITY_ENTER_ANIM_KEY)){
					ProxyFactory.ins().getCurrentDexPlugin().playActivityEnterAnimation = Boolean.valueOf(line.split("=")[1]);
				}else if(list[0].equals(X52Support_Global.PRODUCTNAME_KEY)){
					ProxyFactory.ins().getCurrentDexPlugin().productName = line.split("=")[1];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		} finally {
			// Closing br also closes isr and is, so the later closes only repeat it.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Zips the game and support log directories to TARGET_ZIP_PATH, passing className along.
	 */
	public void onAppDump(String className) {
		FileUtil.zipFolder(
				FileUtil.TARGET_ZIP_PATH,
				LogPointUtil.ins().x5GameLogStream.m_log_directory,
				LogPointUtil.ins().supportLogStream.m_log_directory, className);
	}

	public void loadLibrary(String libraryName) {
		if (c_libraryLoader == null) {
			c_libraryLoader = new CLibrary();
		}
		// Passes the current mX5Distribute, which stays null until getX5Distribute has run.
		c_libraryLoader.loadLibrary(mX5Distribute, libraryName);
	}

	/**
	 * The host context and the library loader survive, so a later launch needs no new initX5APP
	 * call.
	 */
	public void clear() {
		if (pBundle != null) {
			pBundle.clear();
		}
		mX5Distribute = null;

	}
	
	@VersionTag(10)
	public void forcedOpenLog(boolean isDebug) {
		// Can only turn logging on; passing false leaves OPEN_LOG unchanged.
		if(isDebug){
			X52Support_Global.OPEN_LOG = isDebug;
		}
	}
}
