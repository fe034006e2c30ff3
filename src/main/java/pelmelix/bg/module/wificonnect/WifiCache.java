package pelmelix.bg.module.wificonnect;

import java.util.LinkedHashMap;

/**
 * wifi检测结果的缓存，按bssid索引
 */
class WifiCache {
	// 0 表示不限数量
	private final int maxSize;
	// 0 表示不过期，单位ms
	private final long expireTime;
	private final LinkedHashMap<String, WifiCacheItem> items = new LinkedHashMap<String, WifiCacheItem>();

	WifiCache(int maxSize, long expireTime) {
		this.maxSize = maxSize;
		this.expireTime = expireTime;
	}

	synchronized WifiCacheItem get(String bssid) {
		if (bssid == null) {
			return null;
		}
		WifiCacheItem item = items.get(bssid);
		if (item != null && expireTime > 0 && System.currentTimeMillis() - item.timeStamp > expireTime) {
			items.remove(bssid);
			return null;
		}
		return item;
	}

	synchronized void put(WifiCacheItem item) {
		items.remove(item.bssid);
		items.put(item.bssid, item);
		if (maxSize > 0 && items.size() > maxSize) {
			items.remove(items.keySet().iterator().next());
		}
	}

	synchronized void clear() {
		items.clear();
	}

	synchronized int getSize() {
		return items.size();
	}
}
