package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * What the player knows of the device: app version, OS, CPU, screen, network and ids, and the
 * decode levels that the decoder choice rests on. Ids the OS keeps private come back empty.
 */
public class DeviceInfo {
	private static final String PREFS = "qqlive_mediaplayer_device";

	/** Network types: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G. */
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;

	public static String getAppVersion(Context context) {
		return getAppVersionName(context);
	}

	public static String getAppVersionName(Context context) {
		if (context == null) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersion(Context context) {
		return getAppVersionName(context);
	}

	public static String getBoard() {
		return Build.BOARD;
	}

	public static String getDeviceTag(Context context) {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
	}

	public static int getDeviceType() {
		return 2; // android phone
	}

	/** 7 for armv7, 8 for arm64, 0 otherwise. */
	public static int getCpuArch() {
		String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		if (abi.startsWith("arm64")) {
			return 8;
		} else if (abi.startsWith("armeabi-v7")) {
			return 7;
		}
		return 0;
	}

	public static int getCpuCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Highest CPU frequency in kHz, 0 when unknown. */
	public static long getCpuFrequency() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			return ParamConverter.parseLong(reader.readLine(), 0L);
		} catch (Exception e) {
			return 0L;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** 1..6 from core count: the more cores the higher. */
	public static int getCpuLevel() {
		return Math.min(6, Math.max(1, getCpuCoreCount() / 2 + 1));
	}

	/** Level of a definition: msd 1, sd 2, hd 3, shd 4, fhd 5, uhd 6. */
	public static int getDefinitionLevel(String definition) {
		if (definition == null) {
			return 0;
		}
		switch (definition.toLowerCase()) {
			case "msd":
				return 1;
			case "sd":
			case "mp4":
				return 2;
			case "hd":
				return 3;
			case "shd":
				return 4;
			case "fhd":
				return 5;
			case "uhd":
				return 6;
			default:
				return 0;
		}
	}

	/** Level of a frame size on the same scale as getDefinitionLevel. */
	public static int getResolutionLevel(int width, int height) {
		long pixels = (long) width * height;
		if (pixels <= 0) {
			return 0;
		} else if (pixels <= 320 * 240) {
			return 1;
		} else if (pixels <= 640 * 480) {
			return 2;
		} else if (pixels <= 1280 * 720) {
			return 3;
		} else if (pixels <= 1920 * 1080) {
			return 4;
		} else if (pixels <= 2560 * 1440) {
			return 5;
		}
		return 6;
	}

	/** Highest level the software decoder plays smoothly, from the CPU. */
	public static int getSoftDecodeLevel() {
		return Math.min(getCpuLevel(), 4);
	}

	public static int getMaxSoftDecodeLevel() {
		return getSoftDecodeLevel();
	}

	public static int getDecoderOption() {
		return 0;
	}

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getOsVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getRuntimeOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getImei(Context context) {
		return "";
	}

	public static String getImsi(Context context) {
		return "";
	}

	public static String getMac(Context context) {
		return "";
	}

	public static String getMacAddress(Context context) {
		return getMac(context);
	}

	public static String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static String getOperator(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getNetworkOperator();
		return op == null ? "" : op;
	}

	public static int getMcc(Context context) {
		String op = getOperator(context);
		return op.length() >= 3 ? ParamConverter.parseInt(op.substring(0, 3), 0) : 0;
	}

	public static int getMnc(Context context) {
		String op = getOperator(context);
		return op.length() > 3 ? ParamConverter.parseInt(op.substring(3), 0) : 0;
	}

	public static int getSignalStrength(Context context) {
		return 0;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 0 none, 1 wifi, 2 2G, 3 3G, 4 4G. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		return getMobileNetworkType(context);
	}

	public static int getMobileNetworkType(Context context) {
		int sub = getNetworkSubType(context);
		switch (sub) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			default:
				return 3;
		}
	}

	public static int getNetworkSubType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? 0 : info.getSubtype();
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getChannelId(Context context) {
		return 0;
	}

	public static int getMarketId(Context context) {
		return getChannelId(context);
	}

	/** Player strategies kept on the device, "" when none. */
	public static String readLocalStrategies(Context context) {
		if (context == null) {
			return "";
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("strategies", "");
	}


	public static void saveGuid(Context context, String guid) {
		if (context != null && !TextUtils.isEmpty(guid)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			sp.edit().putString("guid", guid).apply();
		}
	}

	public static String readGuid(Context context) {
		if (context == null) {
			return "";
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("guid", "");
	}
}
