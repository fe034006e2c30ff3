/*
 * Launches the old-version X51 game through a distributor class loaded from the current dex
 * plugin. launchX5Game hands the bundle to the logic helper, loads the apk and obtains the
 * distributor. It then adds the recharge icon's resource id and opens the game activity in a new
 * task; on failure it clears the in-launch flag. The distributor is cached in oldDistribute and
 * shared with onX5XGTextMessage, which forwards push text messages only after it exists.
 */
package com.cyvadex.supportjar.utils;

import android.content.Context;
import android.content.Intent;

import com.cyvadex.supportjar.X52LaunchHelper;
import com.cyvadex.supportjar.X52LogicHelper;
import com.cyvadex.supportjar.anno.VersionTag;
import com.cyvadex.supportjar.bean.LaunchEnum;
import com.zenvelia.supportjar.plugin.IX5Distribute;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.cyvadex.supportjar.proxy.ProxyFactory;
import com.tencent.android.tpush.XGPushTextMessage;

public class OldVersionPluginUtil {

	/** 游戏指令分发类的类名 */
	private String QQX5_PKG_DISTRIBUTE = "com.h3d.qqx5.community.ui.X5GameDistribute";
	/** QQX5 的指令分发器 */
	public IX5Distribute oldDistribute;
	private final String TAG = "OldVersionPluginUtil";

	/**
	 * 把数据写入bundle并启动游戏
	 */
	@VersionTag(10)
	public void launchX5Game(String apkPath, X52ProxyBundle data) {
		putFakeData(data);
		// A null result means either the apk could not be read or the distributor class could not
		// be instantiated.
		IX5Distribute distribute = insertX51BundleData(apkPath, data);

		if (distribute != null) {
			// 启动游戏
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out
					.println("launchHelper:extras:" + intent.getExtras() + "      getLaunchTime() :"
							+ X52LaunchHelper.ins().getLaunchTime());
			// The resource id is looked up by name from the launch helper each launch and stored
			// under S_DIAMOND_RESOURCE_ID after insertX51BundleData has passed data to the logic
			// helper.
			X52LogicHelper.ins().getBundle()
					.put(X52Support_Global.S_DIAMOND_RESOURCE_ID, X52LaunchHelper.ins().getResourceId("game_support_icon_hall_chongzhi"));
			distribute.openX5GameActivity(X52LaunchHelper.ins().getCurrentActivity(), intent);
		} else {
			// Resets the in-launch flag because no game activity is opened on this path.
			X52LaunchHelper.ins().setInLaunch(false);
		}
	}

	/**
	 * 填入一些管家的假数据，例如用户信息等
	 */
	public void putFakeData(X52ProxyBundle data) {

	}

	/** 仅供X51使用 */
	private IX5Distribute insertX51BundleData(String apkPath, X52ProxyBundle data) {

		X52LogicHelper.ins().setBundle(data);
		// loadX5 returns false when the apk could not be read, so no distributor is created then.
		if (!loadX5(apkPath, LaunchEnum.LAUNCH_X51_MOBILE)) {
			return null;
		}
		
		return getX51Distribute();
	}

	/**
	 * 加载X5Game的相关内容，读取失败时记录日志并返回false
	 */
	private boolean loadX5(String apkPath, LaunchEnum launchEnum) {
		// Only the ERROR_APK_VERSION sentinel counts as failure; any other value returned by the
		// logic helper is treated as a successful load.
		if (FileUtil.ERROR_APK_VERSION == X52LogicHelper.ins().loadX5(apkPath, launchEnum)) {
			X5Log.e(TAG, "没有读取到该apk!!请检查:" + apkPath);
			return false;
		} else {
			X5Log.i(TAG, "读取成功!");
		}
		return true;
	}

	public void onX5XGTextMessage(Context context, XGPushTextMessage message) {

		if (oldDistribute != null) {
			// The distributor already exists here, so this call only refreshes OPEN_LOG and
			// ProductName; messages that arrive before the first successful launch are dropped.
			getX51Distribute();
			oldDistribute.onX5XGTextMessage(context, message);
		}
	}

	/**
	 * 返回X51Mobile指令分发 IX5Distribute
	 * 
	 * @return IX5Distribute x51指令分发器
	 */
	public IX5Distribute getX51Distribute() {
		X52Support_Global.OPEN_LOG = CONFIG.get_OPEN_LOG();
		X52Support_Global.ProductName = "qqx5_community";
		// The distributor is created once and cached; if instantiation throws, the field stays
		// null, so the next call tries again.
		if (oldDistribute == null) {

			Class<?> oldClazz = ProxyFactory.ins().getCurrentDexPlugin().loadDexClass(QQX5_PKG_DISTRIBUTE);
			// Marks the current dex plugin as the x51mobile product with target support version
			// 10, the same value as OLD_SUPPORT_VERSION.
			ProxyFactory.ins().getCurrentDexPlugin().productName = "x51mobile";
			ProxyFactory.ins().getCurrentDexPlugin().dex_target_support_version = 10;
			try {
				oldDistribute = (IX5Distribute) oldClazz.newInstance();
				oldDistribute.init(X52LogicHelper.ins().getHostContext());
			} catch (InstantiationException e) {
				System.err.println("InstantiationException:" + e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.err.println("IllegalAccessException:" + e);
				e.printStackTrace();
			}
		}
		return oldDistribute;
	}

}
