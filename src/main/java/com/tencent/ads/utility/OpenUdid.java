/*
 * Produces a per-device id and keeps it in a static field and in a shared preferences file. On the
 * first call it looks for a saved value, using the named package's preferences when that package
 * context can be created and the app's own otherwise. If nothing is saved, it hashes the first
 * usable source (Wi-Fi MAC, Android ID, device id, then a generated id) and writes the result
 * back. Any uncaught error yields "", which is then cached.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class OpenUdid {
	
	private static String openUdid;

	public static String getOpenUdid() {
	    try {
    	    if (openUdid == null) {
    	        Context context = AdUtils.context;
    	        if (context != null) {
    	            try {
    	                // If that package context cannot be created, the error is swallowed and
    	                // "openudid_prefs" is read from the app's own context.
    	                context = context.createPackageContext("net.openudid.android", Context.CONTEXT_IGNORE_SECURITY);
    	            } catch (Throwable th) {
    	            }
    	            SharedPreferences sharedPreferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                    String saved = sharedPreferences.getString("openudid", null);
                    if (saved == null) {
                        try {
                            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            String wifiAddress = wm.getConnectionInfo().getMacAddress();
                            // Skips a null MAC and the listed fixed address; the "WIFIMAC:",
                            // "ANDROID:" and "IMEI:" prefixes keep hashes from different sources
                            // apart.
                            if (wifiAddress != null && !wifiAddress.equals("02:00:00:00:00:00")) {
                                openUdid = AdUtils.md5("WIFIMAC:" + wifiAddress);
                            }
                        } catch (Exception e) {
                        }
                        if (openUdid == null) {
                            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Uses the same Android ID filter as DeviceInfo.getAndroidId; a
                            // rejected id falls through to the device id and then to a generated
                            // id.
                            if (androidId == null || androidId.length() <= 14 || androidId.equals("9774d56d682e549c")) {
                                openUdid = null;
                                try {
                                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    final String deviceId = tm.getDeviceId();
                                    // A device id shorter than 3 characters makes substring throw,
                                    // and the catch then leads to the generated-id fallback. Ids
                                    // starting with "000" are skipped.
                                    if (deviceId != null && !deviceId.substring(0, 3).equals("000")) {
                                        openUdid = AdUtils.md5("IMEI:" + deviceId);
                                    }
                                } catch (Exception e) {
                                }
                                if (openUdid == null) {
                                    openUdid = AdUtils.md5(AdUtils.generateUniqueId());
                                }
                            } else {
                                openUdid = AdUtils.md5("ANDROID:" + androidId);
                            }
                        }
                        // commit writes synchronously, so the same id is found saved on later
                        // runs.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("openudid", openUdid);
                        editor.commit();
                    } else {
                        openUdid = saved;
                    }
    	        }
    	    }
	    } catch (Throwable th) {
	        openUdid = "";
	    }
	    return openUdid;
	}

}
