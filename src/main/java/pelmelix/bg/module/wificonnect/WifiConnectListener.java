package pelmelix.bg.module.wificonnect;

import java.util.List;

/**
 * 免费wifi检测与连接结果的回调，均在主线程
 */
public interface WifiConnectListener {
	/**
	 * @param result WifiConnectManager.MSG_CHECK_RESULT_HAS_WIFI 表示有可连接的wifi，否则为错误码
	 * @param wifiItems 检测的列表，可连接的项已填好score等字段
	 */
	void onCheckResult(int result, List<WifiItem> wifiItems);

	/**
	 * @param result 0 成功，其他为错误码
	 */
	void onConnectResult(int result, WifiItem wifiItem);
}
