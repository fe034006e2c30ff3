package pelmelix.wifi.impl;

import android.util.Log;

/**
 * wifi界面的日志，可由PELMELIXWifiManager.setEnableLog开关
 */
public class WifiLog {
	private static final String TAG = "PELMELIXWifi";
	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void log(String msg) {
		if (enabled) {
			Log.v(TAG, msg);
		}
	}

	public static void logInfo(String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	public static void logDebug(String msg) {
		logDebug(TAG, msg);
	}

	public static void logDebug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
