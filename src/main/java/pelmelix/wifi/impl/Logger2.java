package pelmelix.wifi.impl;

import android.util.Log;

public class Logger2 {
	public static void d(String tag, String msg) {
		if (DownloadLog.isEnabled()) {
			Log.d(tag, msg);
		}
	}
}
