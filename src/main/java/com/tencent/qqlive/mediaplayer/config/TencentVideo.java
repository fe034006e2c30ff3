package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK was given at start (TVK_SDKMgr.initSdk) and learned since: the application
 * context, the app's user and device ids, and the player's config servers.
 */
public class TencentVideo {
	private static Context applicationContext;
	private static String staGuid = "";
	private static String qq = "";
	private static String wxOpenID = "";
	private static String extraInfo = "";
	private static int ottFlag = 0;
	private static int confId = 0;
	private static Map<String, String> reportInfoMap;

	/** Free-flow (operator data plan) parameters added to ad and report requests. */
	public static Map<String, String> mFreeNetFlowRequestMap = new HashMap<String, String>();
	public static String mOriginalUpc = "";

	public static void setApplicationContext(Context context) {
		applicationContext = context == null ? null : context.getApplicationContext();
		if (applicationContext == null) {
			applicationContext = context;
		}
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static String getPackageName() {
		return applicationContext == null ? "" : applicationContext.getPackageName();
	}

	public static String getStaGuid() {
		if ((staGuid == null || staGuid.length() == 0) && applicationContext != null) {
			staGuid = DeviceInfo.readGuid(applicationContext);
		}
		return staGuid;
	}

	/**
	 * @param save whether to keep the guid on the device too
	 */
	public static void setStaGuid(String guid, boolean save) {
		staGuid = guid;
		if (save) {
			DeviceInfo.saveGuid(applicationContext, guid);
		}
	}

	public static String getQQ() {
		return qq;
	}

	public static void setQQ(String uin) {
		qq = uin == null ? "" : uin;
	}

	public static String getWxOpenID() {
		return wxOpenID;
	}
	public static String getExtraInfo() {
		return extraInfo;
	}

	public static int getOttFlag() {
		return ottFlag;
	}

	public static int getConfid() {
		return confId;
	}

	public static void setPlayerConfId(int id) {
		confId = id;
	}

	public static Map<String, String> getReportInfoMap() {
		return reportInfoMap;
	}

	/**
	 * The player's config servers. The base is where the SDK's CGIs are answered; the app points
	 * it at its backend.
	 */
	public static class UrlBuilder {
		private static String configServer = "http://vv.video.example";

		public static void setConfigServer(String server) {
			configServer = server;
		}

		public static String getAdConfigUrl() {
			return configServer + "/getadconfig?guid=" + getStaGuid() + "&otype=json";
		}

		public static String getPlayerConfigUrl() {
			return configServer + "/getplayerconfig?guid=" + getStaGuid() + "&otype=json";
		}
	}
}
