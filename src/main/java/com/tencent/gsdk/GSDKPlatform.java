/*
 * Static entry point of the SDK. Init first loads the native library and then sets up the
 * SpeedManager singleton, and the static initSuccess flag records whether both steps worked. Many
 * later calls check that flag first, then do nothing, return a neutral value, or report an init
 * failure to observers. The Unity overloads find the current activity by reflection and run the
 * Context overload on its UI thread through GSDKInitTask. Start-speed ends any previous session
 * for the same address, resets the shared timing and Kartin reason state, and then posts the work
 * to SpeedManager.
 */
package com.tencent.gsdk;

import android.app.Activity;
import android.content.Context;

import com.tencent.gsdk.api.GSDKJniApi;
import com.tencent.gsdk.jni.Speed;
import com.tencent.gsdk.qos.QosHelper;
import com.tencent.gsdk.utils.DevicesInfo;
import com.tencent.gsdk.utils.Logger;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class GSDKPlatform
{
	public final static String version = "2.3.0";
	/**
	 * Holds the stopMNA value of the latest start-speed. GSDKEndSpeed resets it to 0.
	 */
	public static int sReserved = 0;
	/**
	 * sOrigTime and sStartTime are both set to the current wall-clock milliseconds when a
	 * start-speed is posted.
	 */
	public static long sOrigTime = 0;
	public static long sStartTime = 0;
	/**
	 * Set to true only after the native library load and SpeedManager.init both succeed, and every
	 * failure path leaves it false. Once it is true, further init calls return early.
	 */
	private static boolean initSuccess = false;

	public static void GSDKInit(String key, boolean debug)
	{
		// Defaults the zone id to 0, and the next overload defaults env to true.
		GSDKInit(key, debug, 0);
	}

	public static void GSDKInit(String key, boolean debug, int zoneid)
	{
		GSDKInit(key, debug, zoneid, true);
	}

	public static void GSDKInit(String key, boolean debug, int zoneid, boolean env)
	{
		Logger.d(
			"pro current java version:" + version + ",debug:" + debug + ",env:"
				+ env);
		// Skips init if an earlier attempt succeeded. A failed attempt can be retried.
		if (initSuccess) return;

		try
		{
			// Reads the Unity player's static currentActivity field by reflection. For a static
			// field, get ignores its argument.
			Class<?> uPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field x = uPlayerClass.getField("currentActivity");
			Activity ctx = (Activity) x.get(Activity.class);
			Logger.d("Context:" + ctx);

			GSDKInitTask task = new GSDKInitTask(ctx, key, debug, zoneid, env);
			// If the caller is not already on the UI thread, init runs later, so initSuccess may
			// still be false when this method returns.
			ctx.runOnUiThread(task);
		}
		catch (Exception e)
		{
			// Any reflection failure ends up here and leaves the SDK uninitialized. This includes
			// a missing Unity class and a null activity, which causes a NullPointerException on
			// runOnUiThread.
			initSuccess = false;
		}
	}

	public static void GSDKInit(Context ctx, String key, boolean debug, int zoneid, boolean env)
	{
		Logger.d("pro current version:" + version + ",debug:" + debug + ",env:" + env);
		if (initSuccess)
			return;
		if (null == ctx)
		{
			initSuccess = false;
			return;
		}
		try
		{
			// The native library must load before SpeedManager.init. If the load fails, the method
			// returns without touching SpeedManager.
			SoLoader.loadLibrary(ctx);
		}
		catch (UnsatisfiedLinkError e)
		{
			initSuccess = false;
			Logger.e("GSDKLoad Unsatisfied, reason:" + e.getMessage());
			return;
		}
		catch (Exception e)
		{
			initSuccess = false;
			Logger.e("GSDKLoad Exception, reason:" + e.getMessage());
			return;
		}
		try
		{
			// SpeedManager is given the application context rather than the activity.
			SpeedManager.getInstance().init(ctx.getApplicationContext(), key, debug, zoneid, env);
			initSuccess = true;
		}
		catch (UnsatisfiedLinkError e)
		{
			// If a native method is missing from the loaded library, the UnsatisfiedLinkError
			// appears here rather than in the load step.
			initSuccess = false;
			Logger.e("fail to init gsdk, LinkError:" + e.getMessage());
		}
		catch (Exception e)
		{
			initSuccess = false;
			Logger.e("fail to init gsdk, exception:" + e.getMessage());
		}
	}

	public static void GSDKSetObserver(GSDKObserver observer)
	{
		Logger.d("GSDKSetObserver called");

		SpeedManager.getInstance().setSpeedObserver(observer);
	}

	public static void GSDKAddGHObserver(GHObserver observer)
	{
		Logger.d("GSDKAddGHObserver called");

		SpeedManager.getInstance().registerObserver(observer);
	}

	public static void GSDKRemoveGHObserver(GHObserver observer)
	{
		Logger.d("GSDKRemoveGHObserver called");

		SpeedManager.getInstance().unregisterObserver(observer);
	}

	public static void GSDKSetUserName(int type, String name)
	{
		Logger.d("GSDKSetUserName called");

		SpeedManager.getInstance().setUserName(type, name);
	}

	public static void GSDKSetZoneId(int zoneid)
	{
		Logger.d("GSDKSetZoneId called,zoneid:" + zoneid);

		SpeedManager.getInstance().setZoneId(zoneid);
	}

	public static void GSDKStartSpeed(String vip, int vport, int stopGSE, String extinfo, int gameAppId, int stopMNA, int startTimeOut)
	{
		Logger.d("GSDKStartSpeed called, domain:" + vip + ",vport:" + vport + ",stopMNA:" + stopMNA + ",timeout:" + startTimeOut);

		if (!initSuccess)
		{
			// Without init, start-speed still answers: observers get SPEED_LOADFAILED, with the
			// stopGSE value in the type field.
			StartSpeedRet startRet = new StartSpeedRet(vip, vport, stopGSE, GSDKConst.SPEED_LOADFAILED, "没有成功加载so库");
			SpeedManager.getInstance().notifyStartSpeed(startRet);
		}
		else
		{
			// Ends any running session for the same address first. This also sets sReserved to 0,
			// and the stopMNA value below then overwrites it.
			GSDKEndSpeed(vip, vport);
			QosHelper.clearFlag();
			sOrigTime = System.currentTimeMillis();
			sStartTime = sOrigTime;
			// Resets the shared Kartin reason list and its count, which GSDKEndSpeed2 later
			// returns as JSON text.
			GSDKJniApi.sKartinReasonList = new JSONObject();
			GSDKJniApi.sKartinReasonListCount = 0;
			sReserved = stopMNA;
			SpeedManager.getInstance().postStartSpeed(vip, vport, stopGSE, extinfo, gameAppId, 1, stopMNA, startTimeOut);
		}
	}

	public static void GSDKStopMNA(String vip, int vport)
	{
		Logger.d("GSDKReconnect called");

		if (!initSuccess)
			return;
		// Delegates to SpeedManager.forceStop, the same call SpeedTimerTask makes when its timer
		// fires.
		SpeedManager.getInstance().forceStop(vip, vport);
	}

	public static void GSDKEndSpeed(String vip, int vport)
	{
		Logger.d("GSDKEndSpeed called");

		if (!initSuccess)
			return;
		// Clears the stored stopMNA value before posting the end request.
		sReserved = 0;
		SpeedManager.getInstance().postEndSpeed(vip, vport);
	}

	public static String GSDKEndSpeed2(String vip, int vport)
	{
		Logger.d("GSDKEndSpeed2 called");

		if (!initSuccess)
			return "";
		SpeedManager.getInstance().postEndSpeed(vip, vport);
		// Unlike GSDKEndSpeed, this does not reset sReserved. It returns the reason list as JSON
		// text, for example {} when nothing has been recorded since the last start-speed reset the
		// list.
		return GSDKJniApi.sKartinReasonList.toString();
	}

	public static int GSDKIsQOSWork()
	{
		Logger.d("GSDKIsQOSWork called");

		// Returns 0 before init, and QosHelper.QosWorked unchanged afterwards.
		if (!initSuccess)
			return 0;
		return QosHelper.QosWorked;
	}

	public static String GSDKGetQosSid()
	{
		// Unlike GSDKIsQOSWork, this has no init check.
		return QosHelper.QosSid;
	}

	public static SpeedInfo GSDKGetSpeedInfo(String vip, int vport)
	{
		Logger.d("GSDKGetSpeedInfo called");
		// Returns null before init, so callers must check for null.
		if (!initSuccess)
			return null;
		return Speed.getSpeedInfo(vip, vport);
	}

	public static void GSDKGoBack()
	{
		Logger.d("GSDKGoBack called");

		// Only flips the shared foreground flag in GSDKJniApi, with no init check.
		GSDKJniApi.isOnForeground = false;
	}

	public static void GSDKGoFront()
	{
		Logger.d("GSDKGoFront called");

		GSDKJniApi.isOnForeground = true;
	}

	public static int GSDKGetSOVersion()
	{
		// 0 means the SDK is not initialized. Otherwise the value is the native library's version
		// number.
		if (!initSuccess)
			return 0;
		return Speed.getCPPVersion();
	}

	public static void GSDKQueryKartin(String tag)
	{
		Logger.d("GSDKQueryKartin called");

		if (!initSuccess)
		{
			// Before init the query is still answered: observers receive a KartinRet with flag -3
			// and the init-failure reason.
			KartinRet ret = new KartinRet();
			ret.tag = tag;
			ret.flag = GSDKConst.KARTIN_FLAG_INIT_FAILED;
			ret.desc = GSDKConst.KARTIN_REASON_INIT_FAILED;
			SpeedManager.getInstance().postQueryResult(ret, 0);
		}
		else
		{
			// Queries zone 0 here, while GSDKQueryKartin2 passes the caller's zone id instead.
			SpeedManager.getInstance().queryKartin(tag, 0);
		}
	}

	public static void GSDKQueryKartin2(String tag, int zoneid)
	{
		Logger.d("GSDKQueryKartin called, zoneid:" + zoneid);

		if (!initSuccess)
		{
			KartinRet ret = new KartinRet();
			ret.tag = tag;
			ret.flag = GSDKConst.KARTIN_FLAG_INIT_FAILED;
			ret.desc = GSDKConst.KARTIN_REASON_INIT_FAILED;

			SpeedManager.getInstance().postQueryResult(ret, zoneid);
		}
		else
		{
			SpeedManager.getInstance().queryKartin(tag, zoneid);
		}
	}

	public static int GSDKGetBatteryLevel()
	{
		Context ctx = null;
		try
		{
			// Same reflection lookup as the Unity init overload. On any failure ctx stays null and
			// the method returns -1.
			Class<?> uPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field x = uPlayerClass.getField("currentActivity");
			ctx = (Activity) x.get(Activity.class);
		}
		catch (Exception e)
		{
			Logger.e("fail to get context,exception:" + e.getMessage());
		}
		if (ctx == null)
			return -1;
		return GSDKPlatform.GSDKGetBatteryLevel(ctx.getApplicationContext());
	}

	public static int GSDKGetBatteryLevel(Context ctx)
	{
		return DevicesInfo.getBatteryLevel(ctx);
	}

	public static int[] GSDKGetBatteryLevelAndCharging(Context ctx)
	{
		// Returns the battery level and charging state together, in the form DevicesInfo gives
		// them.
		return DevicesInfo.getBatteryLevelAndCharging(ctx);
	}

	public static String GSDKGetUserName()
	{
		Logger.d("GSDKGetUserName called");
		return SpeedManager.getInstance().getUserName();
	}

	public static int GSDKGetSpeedFlag()
	{
		Logger.d("GSDKGetSpeedFlag called");
		return SpeedManager.getInstance().getSpeedResult();
	}
}
