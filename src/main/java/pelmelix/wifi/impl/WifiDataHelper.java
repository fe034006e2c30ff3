package pelmelix.wifi.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 最近一次刷新得到的wifi列表，按Constants.CATEGORIES分组
 */
public class WifiDataHelper {
	private static final List<List<WifiInfo>> lists = new ArrayList<List<WifiInfo>>();
	// 后台密码连接失败的wifi，之后需用户输入密码
	private static final Set<String> failedSsids = new HashSet<String>();

	static {
		for (int i = 0; i < Constants.CATEGORIES.length; i++) {
			lists.add(new ArrayList<WifiInfo>());
		}
	}

	public static synchronized void setWifiList(int category, List<WifiInfo> list) {
		lists.get(category).clear();
		lists.get(category).addAll(list);
	}

	public static synchronized List<WifiInfo> getWifiList(int category) {
		return new ArrayList<WifiInfo>(lists.get(category));
	}

	public static synchronized int getWifiCount() {
		int count = 0;
		for (List<WifiInfo> l : lists) {
			count += l.size();
		}
		return count;
	}

	public static synchronized void markConnectFailed(String ssid) {
		failedSsids.add(ssid);
	}

	public static synchronized boolean isConnectFailed(String ssid) {
		return failedSsids.contains(ssid);
	}

	public static synchronized void clearConnectFailed(String ssid) {
		failedSsids.remove(ssid);
	}
}
