package com.tencent.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raltara.ui.WifiSDKUIActivity;
import com.tencent.gsdk.utils.Logger;
import com.tencent.gsdk.utils.TMSDKWifiHelper;

/**
 * The app's entry to the speed SDK (GSDKPlatform) and the free Wi-Fi SDK beside it.
 */
public class GSDKManager
{
	/**
	 * env false selects the SDK's test environment; initWifi also starts the Wi-Fi SDK.
	 */
	public static void Init(Context context, String appId, boolean debug, int zoneId, boolean env, boolean initWifi)
	{
		GSDKPlatform.GSDKInit(context, appId, debug, zoneId, env);
		if (initWifi && context != null)
			TMSDKWifiHelper.init(context);
	}

	public static void AddObserver(GHObserver observer)
	{
		GSDKPlatform.GSDKAddGHObserver(observer);
	}

	public static void RemoveObserver(GHObserver observer)
	{
		GSDKPlatform.GSDKRemoveGHObserver(observer);
	}

	public static void SetUserName(int type, String name)
	{
		GSDKPlatform.GSDKSetUserName(type, name);
	}

	/**
	 * Runs a network diagnosis; the result goes to the observers added with AddObserver.
	 */
	public static void QueryKartin(String tag)
	{
		GSDKPlatform.GSDKQueryKartin(tag);
	}

	/**
	 * Opens the free Wi-Fi screen, starting the Wi-Fi SDK first if it is not up yet.
	 */
	public static void StartWifiActivity(Activity activity)
	{
		if (!TMSDKWifiHelper.InitSucc)
			TMSDKWifiHelper.init(activity);
		if (TMSDKWifiHelper.InitSucc)
			activity.startActivity(new Intent(activity, WifiSDKUIActivity.class));
		else
			Logger.e("wifi sdk not ready, screen not opened");
	}
}
