/*
 * Gathers device, network, app and user identifiers for ad requests, mostly through the shared
 * AdUtils.context. Many getters cache their first result in a static field, often substituting ""
 * when the lookup fails, so later calls keep that value even if device state changes. The
 * connectivity checks, getNetworkStatus, getAppName, getAppVersionName and getPlatform query
 * afresh each time. buildRequestParams combines these getters with AdUserInfo into one parameter
 * map, computing OS version, resolution and screen size inline and caching them as well.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.ads.service.AdUserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DeviceInfo {
	
	private static String platform = null; // 平台
	private static String macAddress = null; // MAC地址
	private static String wifiName = null;
	private static String routerMacAddress = null;
	private static String imei = null; // imei
	private static String simOperator = null;
	private static String device = null; // 设备型号
	private static String osVersion = null; // 操作系统版本号
	private static String packageName = null; // 包名
	private static String brand = null;
	private static String model = null;
	private static String resolution = null;
	private static String screenSize = null;
	private static String androidId = null;
	private static String openUdid = null;
	/**
	 * Copied from AdSetting.SDK_VERSION when the class loads.
	 */
	private static String sdkVersion = AdSetting.SDK_VERSION;
	/**
	 * Formats the screen diagonal to one decimal place, e.g. 5.46 becomes "5.5".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	
	/**
	 * True only when the Wi-Fi entry reports CONNECTED; a null context, a missing service or any
	 * thrown error gives false.
	 */
	public static boolean isWifiConnected() {
		boolean conn = false;
		Context context = AdUtils.context;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netInfo != null) {
						conn = (netInfo.getState() == NetworkInfo.State.CONNECTED);
					}
				}
			}
		} catch (Throwable th) {
		}
		return conn;
	}
	
	/**
	 * Unlike its neighbours this method has no try block, so exceptions from the connectivity
	 * service propagate. It returns false when no network is active.
	 */
	public static boolean isMobileNetwork() {
		Context context = AdUtils.context;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				final NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					return netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
				}
			}
		}
		return false;
	}
	
	/**
	 * True as soon as any network of any type reports CONNECTED.
	 */
	public static boolean isNetworkConnected() {
		Context context = AdUtils.context;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo[] netInfos = cm.getAllNetworkInfo();
					if (netInfos != null) {
						for (int i = 0; i < netInfos.length; i++) {
							if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}
	
	/**
	 * Looks up the value in three places in order: the memory field, then the "macAddress"
	 * preference, then WifiManager. Only a non-empty address is upper-cased and persisted. A null
	 * reading is therefore retried on later calls, while an empty reading stays cached in memory
	 * only. Any throw, including a null AdUtils.context, caches "" for the rest of the process.
	 */
	public static String getMacAddress() {
		try {
			if (macAddress == null) {
				macAddress = AdUtils.getPreference("macAddress", null);
				if (macAddress == null) {
					WifiManager wifi = (WifiManager) AdUtils.context.getSystemService(Context.WIFI_SERVICE);
					if (wifi != null) {
						WifiInfo info = wifi.getConnectionInfo();
						if (info != null) {
							macAddress = info.getMacAddress();
						}
					}
					if (!TextUtils.isEmpty(macAddress)) {
						macAddress = macAddress.toUpperCase();
						AdUtils.setPreference("macAddress", macAddress);
					}
				}
			}
		} catch (Throwable th) {
			macAddress = "";
		}
		return macAddress;
	}
	
	/**
	 * This getter and getRouterMacAddress share one refreshWifiInfo call, so the first call fills
	 * both fields. Once "" is cached here, the value changes only if refreshWifiInfo is called
	 * directly.
	 */
	public static synchronized String getWifiName() {
	    if (wifiName == null) {
	        refreshWifiInfo();
	    }
	    if (wifiName == null) {
	        wifiName = "";
        }
        return wifiName;
	}
	
	public static synchronized String getRouterMacAddress() {
        if (routerMacAddress == null) {
            refreshWifiInfo();
        }
        if (routerMacAddress == null) {
            routerMacAddress = "";
        }
        return routerMacAddress;
    }
	
	/**
	 * Overwrites both fields whenever connection info is available, so calling it picks up a
	 * changed network. Surrounding quotes are stripped, so "\"Home\"" becomes "Home". A null SSID
	 * makes startsWith throw; the error is swallowed and routerMacAddress keeps its earlier value.
	 */
	public static synchronized void refreshWifiInfo() {
	    Context context = AdUtils.context;
        if (context != null) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        wifiName = wi.getSSID();
                        if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
                            wifiName = wifiName.substring(1, wifiName.length() - 1);
                        }
                        routerMacAddress = wi.getBSSID();
                        if (!TextUtils.isEmpty(routerMacAddress)) {
                            routerMacAddress = routerMacAddress.toUpperCase();
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
	}
	
	/**
	 * Recomputed on every call from AdSetting.getApp, so it follows a later initAdSetting; the
	 * static field is simply overwritten.
	 */
	public static String getPlatform() {
		platform = "aphone";
		if (AdSetting.getApp() == AdSetting.APP.TV) {
			platform = "atv";
		}
		return platform;
	}
	
	public static String getDeviceName() {
		if (device == null) {
			try {
				device = Build.DEVICE;
			} catch (Throwable e) {
				device = "";
				SLog.e(e.getMessage());
			}
		}
		return device;
	}
	
	public static String getBrand() {
		if (brand == null) {
			try {
				brand = Build.BRAND;
			} catch (Throwable e) {
				brand = "";
				SLog.e(e.getMessage());
			}
		}
		return brand;
	}
	
	public static String getModel() {
		if (model == null) {
			try {
				model = Build.MODEL;
			} catch (Throwable e) {
				model = "";
				SLog.e(e.getMessage());
			}
		}
		return model;
	}

	/**
	 * When the version lookup fails, the result is the package name followed by a bare "_".
	 */
	public static String getAppVersionTag() {
		return getPackageName() + "_" + getAppVersionName();
	}

	/**
	 * Returns the fixed label when the context is null or the package lookup throws.
	 */
	public static String getAppName() {
		String name = "Sample Player";
		try {
			Context context = AdUtils.context;
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (Throwable th) {
		}
		return name;
	}

	public static String getAppVersionName() {
		String name = "";
		try {
			Context context = AdUtils.context;
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable th) {
		}
		return name;
	}

	public static String getAppVersionCode() {
		return AdSetting.APP_VERSION_CODE;
	}

	/**
	 * A null device id, or any thrown error such as a permission denial, caches "" and is never
	 * retried.
	 */
	public static synchronized String getImei() {
		if (imei == null) {
			try {
				TelephonyManager tm = (TelephonyManager) AdUtils.context.getSystemService(Context.TELEPHONY_SERVICE);
				String code = tm != null ? tm.getDeviceId() : null;
				imei = code != null ? code : "";
			} catch (Throwable e) {
				imei = "";
			}
		}
		return imei;
	}
	
	public static final String getDeviceType() {
		return String.valueOf(AdUserInfo.getInstance().getDevice());
	}
	
	public static String getSdkVersion() {
		return sdkVersion;
	}
	
	/**
	 * Only ids longer than 14 characters that differ from the excluded literal are cached.
	 * Otherwise the method returns null and tries again on the next call.
	 */
	public static String getAndroidId() {
		if (androidId == null) {
			try {
				String id = Settings.Secure.getString(AdUtils.context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id != null && id.length() > 14 && !id.equals("9774d56d682e549c")) {
					androidId = id;
				}

			} catch (Throwable th) {
			}
		}
		return androidId;
	}
	
	/**
	 * A null result from OpenUdid leaves the field null, so the next call tries again.
	 */
	public static String getOpenUdid() {
        try {
            if (openUdid == null) {
                openUdid = OpenUdid.getOpenUdid();
            }
        } catch (Throwable th) {
        }
        return openUdid;
    }
	
	/**
	 * Wi-Fi takes priority over mobile when both are up. A mobile subtype maps to "wwan" for
	 * unknown, "2g" for the listed 2.5G types, "4g" for LTE and "3g" for everything else. Any
	 * failure or a null context gives "unavailable".
	 */
	public static String getNetworkStatus(Context context) {
		if (context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo netinfo;
					netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED) {
						return "wifi";
					}
					netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// isConnectedOrConnecting covers isConnected, so a network that is still
					// connecting also counts.
					if (netinfo != null && (netinfo.isConnected() || netinfo.isConnectedOrConnecting())) {
						final int type = netinfo.getSubtype();
						switch (type) {
							// Unknown.
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								return "wwan";
							// These types are almost certainly 2.5G.
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								return "2g";
							case TelephonyManager.NETWORK_TYPE_LTE:
								return "4g";
							// These types are *almost* certainly in the 3G
							// range.
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								return "3g";
							// Any subtype not listed above, including ones newer than this switch,
							// is reported as "3g".
							default:
								return "3g";
						}
					}
				}
			} catch (Throwable th) {
			}
		}
		return "unavailable";
	}
	
	public static String getPackageName() {
		try {
			if (packageName == null) {
				Context context = AdUtils.context;
				if (context != null) {
					packageName = context.getPackageName();
				}
			}
		} catch (Throwable th) {
		}
		// A null context or a thrown error caches "", so the package name is never looked up
		// again.
		if (packageName == null) {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * Airplane mode, a SIM that is not ready, or an error all cache "", so a SIM that becomes
	 * ready later is not seen.
	 */
	public static synchronized String getSimOperator() {
		if (simOperator == null) {
			try {
				Context context = AdUtils.context;
				if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
						simOperator = tm.getSimOperator();
					}
				}
			} catch (Throwable e) {
			}
			if (simOperator == null) {
				simOperator = "";
			}
		}
		return simOperator;
	}
	
	/**
	 * Builds a new map on each call, though most values come from the caches above. qq, openid,
	 * oauth_consumer_key and appid are added only when non-empty. The other keys are always
	 * present, even when their value is null, for example androidid or openudid.
	 */
	public static HashMap<String, String> buildRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openudid", getOpenUdid());
		params.put("macaddress", getMacAddress());
		params.put("wifiName", getWifiName());
		params.put("routerMacAddress", getRouterMacAddress());
		params.put("hwmodel", getDeviceName());
		params.put("hwmachine", getModel());
		// Unix time in whole seconds.
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		if (osVersion == null) {
			osVersion = "Android " + android.os.Build.VERSION.RELEASE;
		}
		params.put("osversion", osVersion);
		params.put("netstatus", getNetworkStatus(AdUtils.context));
		params.put("appname", DeviceInfo.getAppName() + " " + DeviceInfo.getAppVersionName());
		params.put("imei", DeviceInfo.getImei());
		params.put("mobileNetworkCode", DeviceInfo.getSimOperator());
		params.put("brands", getBrand());
		if (resolution == null) {
			// Short side first, e.g. 1080 and 1920 give "1080x1920", and the value is fixed after
			// the first call.
			resolution = String.valueOf(AdUtils.screenShortSide) + "x" + String.valueOf(AdUtils.screenLongSide);
		}
		params.put("resolution", resolution);
		// Skipped while densityDpi is 0, which leaves screenSize null in the map. The diagonal is
		// sqrt(x² + y²): for example, x 2.25 and y 4.0 give sqrt(21.0625) ≈ 4.59, formatted as
		// "4.6".
		if (screenSize == null && AdUtils.densityDpi != 0) {
			float x = AdUtils.screenShortSide / AdUtils.xdpi;
			float y = AdUtils.screenLongSide / AdUtils.ydpi;
			double screenInches = Math.sqrt(x * x + y * y);
			screenSize = decimalFormat.format(screenInches);
		}
		params.put("screenSize", screenSize);
		params.put("sdkversion", sdkVersion);
		params.put("androidid", getAndroidId());
		params.put("mid", AdUserInfo.getInstance().getMid());
		if (!TextUtils.isEmpty(AdUserInfo.getInstance().getUin())) {
			params.put("qq", AdUserInfo.getInstance().getUin());
		}
		if (!TextUtils.isEmpty(AdUserInfo.getInstance().getOpenId())) {
			params.put("openid", AdUserInfo.getInstance().getOpenId());
		}
		if (!TextUtils.isEmpty(AdUserInfo.getInstance().getOauthConsumerKey())) {
			params.put("oauth_consumer_key", AdUserInfo.getInstance().getOauthConsumerKey());
		}
		if (!TextUtils.isEmpty(AdUserInfo.getInstance().getAppId())) {
			params.put("appid", AdUserInfo.getInstance().getAppId());
		}
		params.put("chid", String.valueOf(AdSetting.getChid()));
		params.put("appversion", AdSetting.APP_VERSION_CODE);
		params.put("pf", getPlatform());
		params.put("guid", AdUserInfo.getInstance().getGuid());
		return params;
	}
}
