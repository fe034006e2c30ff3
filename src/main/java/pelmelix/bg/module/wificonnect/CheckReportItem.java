package pelmelix.bg.module.wificonnect;

/**
 * 一次检测的结果
 */
public class CheckReportItem extends WifiReportItem {
	private static final long serialVersionUID = 1L;

	public int result;
	public int count;

	public CheckReportItem(int result, int count) {
		this.result = result;
		this.count = count;
	}

	protected String type() {
		return "check";
	}

	protected String body() {
		return ";result=" + result + ";count=" + count;
	}
}
