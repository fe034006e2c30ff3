package pelmelix.bg.module.wificonnect;

import java.util.ArrayList;

/**
 * 缓存的wifi检测结果，按bssid存放
 */
public class WifiCacheItem {
	public String ssid = "";
	public String bssid = "";
	// 缓存中的加密类型：0 无，1 PSK，2 WEP，3 EAP，4 未知
	public int safeType = 4;
	public int level = 1;
	public long timeStamp = 0;

	public int score = -1;
	public float delay = -1.0F;
	public float successRate = -1.0F;
	public int allowProduct = -1;
	public int wifiCustomerType = 0;
	// 本机是否已保存该wifi的配置
	public int haveLocalConf = 0;

	// 后台下发的密码
	public ArrayList<String> passwords = new ArrayList<String>();
	public int passwordNum = 0;
	public String userInputPassword = null;

	public WifiCacheItem(WifiItem item) {
		ssid = item.ssid;
		bssid = item.bssid;
		level = item.level;
		safeType = toCacheSafeType(item.safeType);
	}

	// WifiItem的加密类型转为缓存中的编码(WEP与PSK互换)
	static int toCacheSafeType(int type) {
		switch (type) {
		case WifiItem.SECURITY_NONE:
			return 0;
		case WifiItem.SECURITY_WEP:
			return 2;
		case WifiItem.SECURITY_PSK:
			return 1;
		case WifiItem.SECURITY_EAP:
			return 3;
		default:
			return 4;
		}
	}

	public String toString() {
		return "ssid:[" + ssid + "]bssid:[" + bssid + "]safeType:[" + safeType + "]score:[" + score + "]passwordNum:["
				+ passwordNum + "]";
	}
}
