package pelmelix.bg.module.wificonnect;

/**
 * 检测到的一个免费wifi
 */
public class FreeWifiReportItem extends WifiReportItem {
	private static final long serialVersionUID = 1L;

	public String ssid;
	public String bssid;
	public int score;

	public FreeWifiReportItem(String ssid, String bssid, int score) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.score = score;
	}

	protected String type() {
		return "free";
	}

	protected String body() {
		return ";ssid=" + ssid + ";bssid=" + bssid + ";score=" + score;
	}
}
