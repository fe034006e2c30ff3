/*
 * Singleton that starts a plugin game and routes all of its activity starts through one proxy
 * activity. launchX5Game stores the path and a clone of the bundle and marks a launch with the
 * current time. It then either hands off to OldVersionPluginUtil, or loads the apk through
 * X52LogicHelper and starts the distribute's first activity. Each start request is rewritten to
 * target PX52GameActivity, with the real class name carried as an extra. Requests are issued from
 * currentActivity, which must be set first.
 */
package com.cyvadex.supportjar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvadex.supportjar.bean.LaunchEnum;
import com.zenvelia.supportjar.plugin.APPluginStatic;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.cyvadex.supportjar.proxy.PX52GameActivity;
import com.cyvadex.supportjar.proxy.ProxyFactory;
import com.cyvadex.supportjar.utils.CONFIG;
import com.cyvadex.supportjar.utils.FileUtil;
import com.cyvadex.supportjar.utils.OldVersionPluginUtil;
import com.cyvadex.supportjar.utils.X5Log;
import com.cyvadex.supportjar.utils.X52Support_Global;
import com.tencent.android.tpush.XGPushTextMessage;

public class X52LaunchHelper {

	public static final String ACTION_LAUNCH = "launch";
	public static final String ACTION_RAFFLE = "raffle";
	/**
	 * Zero means no launch is in progress; otherwise this is the millisecond time the current
	 * launch began, used as its identity.
	 */
	private long launchTime = 0;
	private LaunchEnum launchType;

	public static final String TAG = "X52LaunchHelper";
	private static X52LaunchHelper launchHelper = new X52LaunchHelper();

	private X52LaunchHelper() {
		launchTime = 0;
	}

	public long getLaunchTime() {
		return launchTime;
	}
	public LaunchEnum getLaunchType() {
		return launchType;
	}
	/**
	 * Lets an asynchronous task check that it still belongs to the current launch. A task holding
	 * an older start time gets false after a reset or a relaunch.
	 */
	public boolean isInLaunch(long launchTime) {
		X5Log.d(TAG, "Async_launchTime:" + launchTime
				+ "    launcherHelper tag launch time:"
				+ getLaunchTime());
		return getLaunchTime() == launchTime;
	}

	public void setInLaunch(boolean status) {
		setInLaunch(status, LaunchEnum.LAUNCH_X51_MOBILE);
	}

	/**
	 * Starting stamps the current time and type; stopping clears both, which lets launchX5Game
	 * accept a new launch.
	 */
	public void setInLaunch(boolean status, LaunchEnum launchType) {
		if (status) {
			this.launchType = launchType;
			launchTime = System.currentTimeMillis();
		} else {
			this.launchType = null;
			launchTime = 0;
		}
	}

	public static X52LaunchHelper ins() {
		return launchHelper;
	}

	Activity currentActivity;

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		X5Log.d(TAG, "setCurrentActivity:" + activity);
		currentActivity = activity;
		if (currentActivity == null) {
		}
	}

	private String x5localPath;
	private X52ProxyBundle data;

	/**
	 * Defaults to the X52 launch type, whereas the one-argument setInLaunch defaults to X51.
	 */
	public void launchX5Game(String x5LocalPath, X52ProxyBundle data) {
		launchX5Game(x5LocalPath, data, LaunchEnum.LAUNCH_X52_MOBILE);
	}

	/**
	 * Replays the path and bundle last stored by launchX5Game, so it needs a prior launchX5Game
	 * call.
	 */
	public void launchDefault() {
		launchX5Game(this.x5localPath, this.data);
	}

	public void launchX5Game(String x5LocalPath, X52ProxyBundle data,
			LaunchEnum launchType) {
		this.x5localPath = x5LocalPath;
		// The copy is stored even when a launch is already running and the rest is skipped, so
		// launchDefault later uses these newest arguments.
		this.data = data.clone();
		// A nonzero launch time means another launch is running, so this call only updates the
		// stored arguments.
		if (getLaunchTime() == 0) {
			setInLaunch(true, launchType);
			if (launchType == LaunchEnum.LAUNCH_X51_MOBILE) {
				if (oldversionPlugin == null) {
					oldversionPlugin = new OldVersionPluginUtil();
				}
				oldversionPlugin.launchX5Game(x5LocalPath, data);
			} else {

				// Null means the apk could not be read; the launch flag is then cleared so that a
				// retry is accepted.
				IX52Distribute distribute = insertBundleData(x5LocalPath, data,
						launchType);
				if (distribute != null) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					System.out
							.println("launchHelper:extras:" + intent.getExtras()
									+ "      getLaunchTime() :" + getLaunchTime());
					intent.setClass(currentActivity,
							distribute.getFirstActivityClass());
					// Goes through the public startActivity, so this intent is also redirected to
					// the proxy activity.
					startActivity(intent);
				} else {
					setInLaunch(false);
				}
			}
		}
	}

	/**
	 * The caller must read className first, because redirectToProxyActivity overwrites the
	 * intent's component.
	 */
	private void startActivity(Intent intent, String className) {
		if (CONFIG.get_OPEN_LOG()) {
			X5Log.i(TAG, "---startActivity:" + className + "---" + "\nStack:"
					+ X5Log.printStack());
		}
		updateFlags(intent);
		redirectToProxyActivity(intent, className);
		currentActivity.startActivity(intent);
		if (ProxyFactory.ins().getCurrentDexPlugin().playActivityEnterAnimation) {
		}
	}

	/**
	 * Reads the target class name before redirection replaces the component, so the intent must
	 * name an explicit component.
	 */
	public void startActivity(Intent intent) {
		String targetActivityName = intent.getComponent().getClassName();
		if (targetActivityName != null && targetActivityName != "") {
			startActivity(intent, targetActivityName);
		} else {
			X5Log.e(TAG, "error:not set intent target activity class!!!");
		}
	}

	private void startActivityForResult(Intent intent, String className,
			int requestCode) {
		updateFlags(intent);
		redirectToProxyActivity(intent, className);
		currentActivity.startActivityForResult(intent, requestCode);
		if (ProxyFactory.ins().getCurrentDexPlugin().playActivityEnterAnimation) {
		}
	}

	/**
	 * Same as startActivity but with a request code, so the result comes back to currentActivity.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		String targetActivityName = intent.getComponent().getClassName();
		if (targetActivityName != null && targetActivityName != "") {
			startActivityForResult(intent, targetActivityName, requestCode);
		} else {
			X5Log.e(TAG, "error:not set intent target activity class!!!");
		}
	}

	/**
	 * Clears REORDER_TO_FRONT when it is set. XOR removes the bit only because the test has just
	 * shown it is set: for example, 0x00020000|0x10000000 becomes 0x10000000. Returns whether
	 * anything changed.
	 */
	private boolean updateFlags(Intent intent) {
		int flags = intent.getFlags();
		boolean updated = false;
		if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
			flags = flags ^ Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
			updated = true;
		}
		intent.setFlags(flags);
		return updated;
	}

	/**
	 * The proxy activity reads the real class name back from this extra.
	 */
	private void redirectToProxyActivity(Intent intent, String className) {
		intent.setClass(currentActivity, PX52GameActivity.class);
		intent.putExtra(X52Support_Global.TARGET_INS_ACTIVITY_BUNDLE_KEY, className);
		X5Log.i(TAG, "target activity name:" + className);
	}

	/**
	 * Stores the bundle before loading, because getX5Distribute passes the bundle's inner context
	 * to init.
	 */
	private IX52Distribute insertBundleData(String x5LocalPath,
			X52ProxyBundle data, LaunchEnum launchType) {
		X52LogicHelper.ins().setBundle(data);
		if (!loadX5(x5LocalPath, launchType)) {
			return null;
		}
		return X52LogicHelper.ins().getX5Distribute();
	}

	public OldVersionPluginUtil getOldVersionPlugin(){
		return oldversionPlugin;
	}
	private OldVersionPluginUtil oldversionPlugin;
	/**
	 * Resets the proxy factory, the logic helper's state, all plugin service bindings and the
	 * static plugin registry; the launch time and type are left as they are.
	 */
	public void clearAll() {
		X5Log.i(TAG, "Launcher clearAll!!!");
		ProxyFactory.ins().clear();
		X52LogicHelper.ins().clear();
		ServiceHelper.ins().unbindAllService();
		APPluginStatic.removeAll();
	}

	/**
	 * Returns false when the apk could not be read, so insertBundleData does not go on to
	 * getX5Distribute.
	 */
	private boolean loadX5(String path, LaunchEnum launchType) {
		int version = X52LogicHelper.ins().loadX5(path, launchType);

		if (FileUtil.ERROR_APK_VERSION == version) {
			X5Log.e(TAG, "没有读取到该apk!!请检查:" + path);
			return false;
		} else {
			X5Log.i(TAG, "读取成功!");
		}
		return true;
	}

	/**
	 * Forwards a push text message to the implementation that matches the current launch type, and
	 * drops it when no launch is in progress. For X52, getX5Distribute may load and create the
	 * plugin class if it does not exist yet.
	 */
	public void onX5XGTextMessage(Context context, XGPushTextMessage message) {
		if(launchType != null){
			switch (launchType) {
			case LAUNCH_X51_MOBILE:
				if(oldversionPlugin != null){
					oldversionPlugin.onX5XGTextMessage(context, message);
				}
				break;
			case LAUNCH_X52_MOBILE:
				if (X52LogicHelper.ins().getX5Distribute() != null) {
					X52LogicHelper.ins().getX5Distribute().onX5XGTextMessage(context, message);
				}
				break;
			default:
				break;
			}
			
		}
	}

	
	/**
	 * These four lookups resolve resource names in the host application's package through
	 * currentActivity, and getIdentifier returns 0 when no such resource exists.
	 */
	public int getResourceId(String name) {

		return getCurrentActivity().getResources().getIdentifier(name,
				"drawable", getCurrentActivity().getApplication().getPackageName());
	}

	public int getIdentifier(String name) {

		return getCurrentActivity().getResources().getIdentifier(name, "id",
				getCurrentActivity().getApplication().getPackageName());
	}

	public int getStringId(String name) {

		return getCurrentActivity().getResources().getIdentifier(name, "string",
				getCurrentActivity().getApplication().getPackageName());
	}
	public int getLayoutId(String name) {

		return getCurrentActivity().getResources().getIdentifier(name, "layout",
				getCurrentActivity().getApplication().getPackageName());
	}
}
