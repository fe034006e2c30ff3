package pelmelix.bg.module.wificonnect;

import java.io.Serializable;

import tmsdkobf.SharkRequest;

/**
 * 待上报的一条wifi数据，先存文件，由WifiReporter批量上报
 */
public class WifiReportItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long time = System.currentTimeMillis();

	protected String body() {
		return "";
	}

	protected String type() {
		return "wifi";
	}

	public SharkRequest buildRequest() {
		return new SharkRequest("type=" + type() + ";time=" + time + body());
	}

	public String toString() {
		return "[" + type() + body() + "]";
	}
}
