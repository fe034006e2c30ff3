package pelmelix.wifi.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiStateCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.bg.module.wificonnect.WifiConnectListener;
import pelmelix.bg.module.wificonnect.WifiConnectService;
import pelmelix.bg.module.wificonnect.WifiItem;
import pelmelix.commonWifi.PELMELIXContext;

/**
 * 定时扫描周围wifi并交后台检测免费wifi，发起和取消连接；结果在主线程通知各listener
 */
public class WifiController {

	public interface WifiStateListener {
		void onWifiEnabled();

		void onWifiDisabled();

		// 开始一次刷新
		void onStateCheck();

		/**
		 * @param newState 刷新结果：>0 阈值内的免费wifi数，其余见WifiStateCode.UPDATE_*
		 */
		void onStatusChanged(int newState);
	}

	public interface ConnectionListener {
		void onConnectResult(int result, WifiInfo info);

		void onConnected(WifiInfo wifi);

		void onConnect(WifiInfo wifi);

		void onWifiDisabled();

		// 需要wifi但开关未打开
		void onWifiOff();

		void onDisconnect();

		// errorCode 见WifiStateCode
		void onConnectError(int errorCode);

		void onReset();
	}

	private static WifiController instance;

	private final Context mContext;
	private final WifiManager wifiManager;
	private final WifiConnectService service;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<WifiStateListener> stateListeners = new CopyOnWriteArrayList<WifiStateListener>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

	private long uiRefreshRate = PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_FRONT;
	private long backgroundRefreshRate = PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_BACK;
	private boolean front = false;
	private boolean updating = false;
	private Boolean lastWifiEnabled = null;

	private HashMap<Integer, Double[]> thresholds = new HashMap<Integer, Double[]>();
	private boolean reportThresholds = false;

	// 最近一次扫描的wifi，按bssid
	private final Map<String, WifiItem> scanned = new LinkedHashMap<String, WifiItem>();
	private WifiInfo connecting;

	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			doRefresh();
			if (updating) {
				handler.postDelayed(this, front ? uiRefreshRate : backgroundRefreshRate);
			}
		}
	};

	private WifiController() {
		mContext = PELMELIXContext.getApplicaionContext();
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		service = WifiConnectService.getInstance();
		service.setListener(new WifiConnectListener() {
			@Override
			public void onCheckResult(int result, List<WifiItem> wifiItems) {
				onChecked(wifiItems);
			}

			@Override
			public void onConnectResult(int result, WifiItem wifiItem) {
				onConnectFinished(result, wifiItem);
			}
		});
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkWifiState();
			}
		}, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	public static synchronized WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}
		return instance;
	}

	public void addWifiStateListener(WifiStateListener listener) {
		if (listener != null && !stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeWifiStateListener(WifiStateListener listener) {
		stateListeners.remove(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void setUiRefreshRate(long rate) {
		uiRefreshRate = rate;
	}

	public void setBackgroundRefreshRate(long rate) {
		backgroundRefreshRate = rate;
	}

	public void setThresholds(HashMap<Integer, Double[]> map, boolean needReport) {
		thresholds = new HashMap<Integer, Double[]>(map);
		reportThresholds = needReport;
	}

	/**
	 * 开始定时刷新并立即刷新一次
	 * @param front true 界面在前台，用前台频率
	 */
	public void startUpdate(boolean front) {
		this.front = front;
		updating = true;
		handler.removeCallbacks(updateTask);
		handler.post(updateTask);
	}

	/**
	 * @param enable false 停止刷新；true 转入后台频率继续刷新
	 */
	public void enableUpdate(boolean enable) {
		handler.removeCallbacks(updateTask);
		updating = enable;
		if (enable) {
			front = false;
			handler.postDelayed(updateTask, backgroundRefreshRate);
		}
	}

	/**
	 * 停止刷新，并以reason通知刷新结果（如WifiStateCode.UPDATE_NO_PERMISSION）
	 */
	public void pauseUpdate(int reason) {
		updating = false;
		handler.removeCallbacks(updateTask);
		notifyStatus(reason);
	}

	/**
	 * 用户要求刷新
	 */
	public void refresh() {
		if (!wifiManager.isWifiEnabled()) {
			for (ConnectionListener l : connectionListeners) {
				l.onWifiOff();
			}
			checkWifiState();
			return;
		}
		doRefresh();
	}

	private void checkWifiState() {
		boolean enabled = wifiManager.isWifiEnabled();
		if (lastWifiEnabled != null && lastWifiEnabled == enabled) {
			return;
		}
		lastWifiEnabled = enabled;
		for (WifiStateListener l : stateListeners) {
			if (enabled) {
				l.onWifiEnabled();
			} else {
				l.onWifiDisabled();
			}
		}
		if (!enabled) {
			for (ConnectionListener l : connectionListeners) {
				l.onWifiDisabled();
			}
		}
	}

	private void notifyStatus(int state) {
		for (WifiStateListener l : stateListeners) {
			l.onStatusChanged(state);
		}
	}

	private void doRefresh() {
		if (!PermissionHelper.hasPermission()) {
			notifyStatus(WifiStateCode.UPDATE_NO_PERMISSION);
			return;
		}
		checkWifiState();
		if (!wifiManager.isWifiEnabled()) {
			return;
		}
		for (WifiStateListener l : stateListeners) {
			l.onStateCheck();
		}
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		List<WifiItem> items = new ArrayList<WifiItem>();
		synchronized (scanned) {
			scanned.clear();
			Map<String, WifiItem> bySsid = new LinkedHashMap<String, WifiItem>();
			if (results != null) {
				for (ScanResult r : results) {
					if (r.SSID == null || r.SSID.length() == 0 || r.BSSID == null) {
						continue;
					}
					WifiItem item = new WifiItem();
					item.ssid = r.SSID;
					item.bssid = r.BSSID;
					item.level = r.level;
					item.safeType = safeTypeOf(r.capabilities);
					// 同名wifi只保留信号最强的一个
					WifiItem old = bySsid.get(item.ssid);
					if (old == null || old.level < item.level) {
						bySsid.put(item.ssid, item);
					}
				}
			}
			for (WifiItem item : bySsid.values()) {
				scanned.put(item.bssid, item);
				items.add(item);
			}
		}
		if (items.isEmpty()) {
			onChecked(items);
			return;
		}
		service.checkWifiList(items);
	}

	static int safeTypeOf(String capabilities) {
		if (capabilities == null) {
			return WifiItem.SECURITY_UNKNOW;
		}
		if (capabilities.contains("WEP")) {
			return WifiItem.SECURITY_WEP;
		}
		if (capabilities.contains("PSK")) {
			return WifiItem.SECURITY_PSK;
		}
		if (capabilities.contains("EAP")) {
			return WifiItem.SECURITY_EAP;
		}
		return WifiItem.SECURITY_NONE;
	}

	private WifiInfo toInfo(WifiItem item) {
		WifiInfo info = new WifiInfo();
		info.SSID = item.ssid;
		info.BSSID = item.bssid;
		info.safeType = item.safeType;
		info.level = WifiManager.calculateSignalLevel(item.level, 3);
		boolean known = item.score >= 0;
		boolean failed = item.safeType != WifiItem.SECURITY_NONE && WifiDataHelper.isConnectFailed(item.ssid);
		if ((known || item.safeType == WifiItem.SECURITY_NONE) && !failed) {
			info.category = Constants.CATEGORIES[0];
		} else {
			info.category = Constants.CATEGORIES[1];
		}
		info.group = info.category;
		if (known) {
			info.score = Math.min(item.score, 5);
			info.latency = item.delay;
			info.successRate = item.successRate;
			info.quality = (item.allowProduct == WifiItem.ALLOW_PRODUCT_QQsecure
					|| item.allowProduct == WifiItem.ALLOW_PRODUCT_WIFILite) ? 1 : 0;
		}
		if (failed) {
			info.description = "连接失败，请输入密码";
		}
		return info;
	}

	private boolean inThresholds(WifiInfo info) {
		for (Map.Entry<Integer, Double[]> entry : thresholds.entrySet()) {
			Double[] range = entry.getValue();
			if (range == null || range.length < 2) {
				continue;
			}
			double value;
			if (entry.getKey() == PELMELIXWifiManager.FILTER_SIGNAL_STRENGTH) {
				value = info.level;
			} else if (entry.getKey() == PELMELIXWifiManager.FILTER_SUCCESS_RATE) {
				value = info.successRate;
			} else if (entry.getKey() == PELMELIXWifiManager.FILTER_LATENCY) {
				value = info.latency;
			} else {
				continue;
			}
			if ((range[0] != null && value < range[0]) || (range[1] != null && value > range[1])) {
				return false;
			}
		}
		return true;
	}

	private void onChecked(List<WifiItem> items) {
		List<List<WifiInfo>> lists = new ArrayList<List<WifiInfo>>();
		for (int i = 0; i < Constants.CATEGORIES.length; i++) {
			lists.add(new ArrayList<WifiInfo>());
		}
		int free = 0;
		int inThreshold = 0;
		for (WifiItem item : items) {
			WifiInfo info = toInfo(item);
			if (info.category.equals(Constants.CATEGORIES[0])) {
				lists.get(0).add(info);
				free++;
				if (inThresholds(info)) {
					inThreshold++;
				}
			} else {
				lists.get(1).add(info);
			}
		}
		for (int i = 0; i < lists.size(); i++) {
			Collections.sort(lists.get(i), new Comparator<WifiInfo>() {
				@Override
				public int compare(WifiInfo a, WifiInfo b) {
					return b.level - a.level;
				}
			});
			WifiDataHelper.setWifiList(i, lists.get(i));
		}
		int state;
		if (inThreshold > 0) {
			state = inThreshold;
		} else if (free > 0) {
			state = WifiStateCode.UPDATE_HAS_FREE_NO_IN_THRESHOLD;
		} else {
			state = WifiStateCode.UPDATE_SUCCESS_NO_FREE;
		}
		if (reportThresholds) {
			tmsdkobf.ActionReporter.saveActionString(ActionCode.WIFI_PAGE, "free:" + free + ";in:" + inThreshold);
		}
		notifyStatus(state);
	}

	/**
	 * 连接wifi
	 * @param pwd 用户输入的密码，可为null
	 */
	public void connect(WifiInfo wifi, String pwd) {
		if (!wifiManager.isWifiEnabled()) {
			for (ConnectionListener l : connectionListeners) {
				l.onWifiOff();
			}
			return;
		}
		connecting = wifi;
		for (ConnectionListener l : connectionListeners) {
			l.onConnect(wifi);
		}
		WifiItem item;
		synchronized (scanned) {
			item = scanned.get(wifi.BSSID);
		}
		if (item == null) {
			item = new WifiItem();
			item.ssid = wifi.SSID;
			item.bssid = wifi.BSSID;
			item.safeType = wifi.safeType;
		}
		int ret = service.connectWifi(item, pwd);
		if (ret != 0) {
			connecting = null;
			notifyConnectError(WifiStateCode.CONFIG_ERROR);
		}
	}

	/**
	 * 取消正在进行的连接或断开当前连接
	 */
	public void cancelConnection(WifiInfo current) {
		service.disconnect();
		connecting = null;
		for (ConnectionListener l : connectionListeners) {
			l.onReset();
		}
	}

	private void notifyConnectError(int code) {
		for (ConnectionListener l : connectionListeners) {
			l.onConnectError(code);
		}
	}

	private void onConnectFinished(int result, WifiItem item) {
		WifiInfo wifi = connecting;
		if (wifi == null || !wifi.BSSID.equals(item.bssid)) {
			// 已取消或已发起新的连接
			return;
		}
		connecting = null;
		if (result == WifiConnectService.CONNECT_SUCCESS) {
			WifiDataHelper.clearConnectFailed(wifi.SSID);
			for (ConnectionListener l : connectionListeners) {
				l.onConnected(wifi);
			}
		} else if (result == WifiConnectService.CONNECT_FORCE_CANCEL) {
			return;
		} else if (result == WifiConnectService.CONNECT_APP_ERROR) {
			notifyConnectError(WifiStateCode.CONFIG_ERROR);
		} else {
			notifyConnectError(result);
		}
	}
}
