package pelmelix.wifi.impl;

/**
 * 列表中的一个wifi
 */
public class WifiInfo extends WifiListItem {
	public String SSID = "";
	public String BSSID = "";
	// Constants.CATEGORIES中的一项
	public String category = "";
	// WifiItem的加密类型
	public int safeType = -1;
	// 信号强度 0 弱，1 中，2 强
	public int level = 1;
	// 1 为需完整版才能连接的优质wifi
	public int quality = 0;
	// 星级 0-5，-1 不显示
	public int score = -1;
	// 延迟，-1 不显示
	public float latency = -1;
	public float successRate = -1;
	public String description = "";

	public WifiInfo() {
		this.type = TYPE_WIFI;
	}
}
