// Stand-in for the Wi-Fi SDK's internal system-service helper (tmsdkobf).
package tmsdkobf;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SystemServiceHelper {
	public static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
