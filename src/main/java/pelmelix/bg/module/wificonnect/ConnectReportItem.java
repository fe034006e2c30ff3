package pelmelix.bg.module.wificonnect;

/**
 * 一次连接的结果
 */
public class ConnectReportItem extends WifiReportItem {
	private static final long serialVersionUID = 1L;

	public String ssid;
	public String bssid;
	public int result;
	public long costTime;

	public ConnectReportItem(String ssid, String bssid, int result, long costTime) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.result = result;
		this.costTime = costTime;
	}

	protected String type() {
		return "connect";
	}

	protected String body() {
		return ";ssid=" + ssid + ";bssid=" + bssid + ";result=" + result + ";cost=" + costTime;
	}
}
