package pelmelix.bg.module.wificonnect;

/**
 * 一次扫描到的wifi数量
 */
public class ScanReportItem extends WifiReportItem {
	private static final long serialVersionUID = 1L;

	public int count;

	public ScanReportItem(int count) {
		this.count = count;
	}

	protected String type() {
		return "scan";
	}

	protected String body() {
		return ";count=" + count;
	}
}
