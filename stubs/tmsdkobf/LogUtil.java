// Stand-in for the Wi-Fi SDK's internal logger (tmsdkobf): writes to android.util.Log.
package tmsdkobf;

import android.util.Log;

public class LogUtil {
	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
