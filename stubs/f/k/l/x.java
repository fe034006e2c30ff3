// Stand-in for the Wi-Fi SDK's native bridge (f.k.l.x, JNI in the real SDK): the check asks the
// server stand-in (SharkServer) what it knows of each BSSID; the first item of the answer carries
// the return code in its score, the checked items follow.
package f.k.l;

import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import pelmelix.bg.module.wificonnect.WifiCacheItem;
import pelmelix.bg.module.wificonnect.WifiItem;
import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;
import pelmelix.commonWifi.PELMELIXContext;

public class x {

	/** the identity the check is sent with: g the client's guid, a the host app's id */
	public static class a_2 {
		public String g = "";
		public String a = "";

		public String toString() {
			return "guid:[" + g + "] app:[" + a + "]";
		}
	}

	private static String exePath;
	private static String exeName;

	public static int setExeParam(String path, String name) {
		if (path == null || name == null) {
			return -1;
		}
		exePath = path;
		exeName = name;
		return 0;
	}

	public static a_2 initSharkInfo() {
		a_2 si = new a_2();
		si.g = pelmelix.common.module.sdknetpool.sharknetwork.SharkQueueProxy.clientGuid();
		if (PELMELIXContext.getApplicaionContext() != null) {
			si.a = PELMELIXContext.getApplicaionContext().getPackageName();
		}
		return si;
	}

	public static List checkWifiList(a_2 si, List items) {
		List result = new ArrayList();
		WifiCacheItem code = new WifiCacheItem(new WifiItem());
		code.score = 0;
		result.add(code);
		for (Object o : items) {
			WifiCacheItem item = (WifiCacheItem) o;
			SharkServer.Hotspot h = SharkServer.getInstance().findHotspot(item.bssid);
			if (h == null) {
				item.score = -1;
			} else {
				item.score = h.score;
				item.delay = h.delay;
				item.successRate = h.successRate;
				item.wifiCustomerType = h.customerType;
				item.allowProduct = WifiItem.ALLOW_PRODUCT_DIRECT;
				item.passwords.clear();
				if (h.password != null) {
					item.passwords.add(h.password);
				}
				item.passwordNum = item.passwords.size();
			}
			result.add(item);
		}
		return result;
	}

	public static boolean isMethodHooked(String className, String method, Class[] params) {
		try {
			Class.forName(className).getMethod(method, params);
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isSystemWifiManager(WifiManager manager) {
		return manager != null && manager.getClass() == WifiManager.class;
	}
}
