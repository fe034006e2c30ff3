/*
 * Wraps the shared WifiController for the host app. A single manager registers two callbacks with
 * the controller when it is built, and fans their events out to every registered
 * PELMELIXWifiResultListener: list refreshes go to onWifiListCheckFinish and connection outcomes
 * go to onConnectionFinish as WifiStateCode values. Refresh rates, start and stop, and thresholds
 * pass straight through to the controller. The static init configures PELMELIXContext with a
 * header-adding timer task and an installed-packages source, and the external interface is a
 * static slot kept here for other code to read.
 */
package com.raltara.ui;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.commonWifi.SpeedTimerTask;
import pelmelix.commonWifi.PELMELIXContext;

import pelmelix.wifi.impl.WifiLog;
import pelmelix.wifi.impl.WifiController;
import pelmelix.wifi.impl.WifiInfo;

/**
 * 高速WIFI管理器类
 */
public class PELMELIXWifiManager {
	private WifiController wifiController;
	public static int FILTER_SIGNAL_STRENGTH = 0;
	public static int FILTER_SUCCESS_RATE = 1;
	public static int FILTER_LATENCY = 2;

	/**
	 * 前台后台的刷新频率
	 */
	public static final long UPDATE_RECOMMEND_RATE_FRONT = 1000 * 30;

	/**
	 * Background period is 1000*60*2 = 120,000 ms, which is four times the 30,000 ms foreground
	 * period above.
	 */
	public static final long UPDATE_RECOMMEND_RATE_BACK = 1000 * 60 * 2;

	private static ExternalInterface externalInterface;

	private static PELMELIXWifiManager instance = null;

	/**
	 * A CopyOnWriteArrayList iterates over a snapshot, so a listener that unregisters itself
	 * during a callback causes no ConcurrentModificationException. The synchronized blocks also
	 * keep add, remove and clear from running during a notification on another thread.
	 */
	private List<PELMELIXWifiResultListener> resultListeners = new CopyOnWriteArrayList<PELMELIXWifiResultListener>();

	private PELMELIXWifiManager() {
		wifiController = WifiController.getInstance();
		// Both callback fields are built by instance initializers, which run before this
		// constructor body even though they appear later in the class, so neither is null when it
		// is registered here.
		wifiController.addConnectionListener(connectionCallback);
		wifiController.addWifiStateListener(wifiStateCallback);

	}

	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static PELMELIXWifiManager getInstance() {
		if (instance == null) {
			instance = new PELMELIXWifiManager();
		}
		return instance;
	}

	/**
	 * 停止刷新周围WIFI热点
	 */
	public void stopUpdateTask() {
		WifiLog.logInfo("in stop update task");
		// Passes false here, while WifiSDKUIActivity.onDestroy passes true to the same controller
		// method.
		wifiController.enableUpdate(false);
	}

	/**
	 * 设置前台刷新频率
	 *
	 * @param rate
	 *            单位ms
	 */
	public void setUIRefreshRate(long rate) {
		wifiController.setUiRefreshRate(rate);
	}

	/**
	 * 设置后台刷新频率
	 * 
	 * @param rate
	 *            单位ms
	 */
	public void setBackgroundRefreshRate(long rate) {
		wifiController.setBackgroundRefreshRate(rate);
	}

	/**
	 * 恢复刷新周围WIFI热点
	 */
	public void startUpdateTask() {
		// Passes false, while the activity's onResume calls startUpdate(true).
		wifiController.startUpdate(false);
	}

	/**
	 * 注册事件监听
	 * 
	 * @param listener
	 *            wifi结果回调
	 */
	public void registerListener(PELMELIXWifiResultListener listener) {
		synchronized (resultListeners) {
			// The list keeps duplicates and nulls as given. A listener added twice receives each
			// event twice, and remove drops only one copy. The notify loops skip null entries.
			resultListeners.add(listener);
		}
	}

	/**
	 * 反注册事件监听
	 * 
	 * @param listener
	 *            要反注册的监听
	 */
	public void unRegisterListener(PELMELIXWifiResultListener listener) {
		if (listener != null) {
			synchronized (resultListeners) {
				resultListeners.remove(listener);
			}
		}
	}

	/**
	 * 反注册所有监听
	 */
	public void unRegisterAll() {
		synchronized (resultListeners) {
			resultListeners.clear();
		}
	}

	/**
	 * 业务方设置的阈值,用于业务方切换阈值
	 * 
	 */
	public void setThresholds(HashMap<Integer, Double[]> hashMap, boolean needReport) {
		// A null map is dropped without calling the controller.
		if (hashMap != null) {
			wifiController.setThresholds(hashMap, needReport);
		}
	}

	/**
	 * set whether logging is enabled
	 */
	public static void setEnableLog(boolean enable) {
		WifiLog.setEnabled(enable);
	}

	/**
	 * set external interface
	 */
	public static void setExternalInterface(ExternalInterface ei) {
		// Stored in a static field, so one value is shared by all callers. It is null until a
		// caller sets it.
		externalInterface = ei;
	}

	public static ExternalInterface getExternalInterface() {
		return externalInterface;
	}

	/*
	 * WIFI列表刷新回调
	 */
	private WifiController.WifiStateListener wifiStateCallback = new WifiController.WifiStateListener() {

		// Only onStatusChanged forwards anything; the other three state events are ignored here.
		@Override
		public void onWifiEnabled() {

		}

		@Override
		public void onWifiDisabled() {

		}

		@Override
		public void onStateCheck() {

		}

		@Override
		public void onStatusChanged(int errorCode) {
			// errorCode为列表刷新的结果
			notifyWifiListCheckFinish(errorCode);
		}
	};

	/**
	 * Listeners run under the list lock, on whatever thread the controller used for the callback,
	 * so a slow listener also holds up register and unregister calls from other threads.
	 */
	private void notifyWifiListCheckFinish(int errorCode) {
		synchronized (resultListeners) {
			for (PELMELIXWifiResultListener listener : resultListeners) {
				if (listener != null) {
					listener.onWifiListCheckFinish(errorCode);
				}
			}
		}
	}

	/*
	 * WIFI 连接的结果回调，onWifiDisabled和onReset
	 * 分别代表wifi被禁用和被取消
	 */
	private WifiController.ConnectionListener connectionCallback = new WifiController.ConnectionListener() {

		// Four connection events reach listeners: onConnected becomes SUCCESS (-210),
		// onWifiDisabled becomes DISABLED (-202), onReset becomes CANCEL (-211), and
		// onConnectError passes the controller's code on unchanged. onConnectResult, onConnect,
		// onWifiOff and onDisconnect send nothing.
		@Override
		public void onConnectResult(int errorCode, WifiInfo info) {
		}

		@Override
		public void onConnected(WifiInfo wifi) {
			notifyConnectionFinish(WifiStateCode.SUCCESS);
		}

		@Override
		public void onConnect(WifiInfo wifi) {

		}

		@Override
		public void onWifiDisabled() {
			notifyConnectionFinish(WifiStateCode.DISABLED);
		}

		@Override
		public void onWifiOff() {

		}

		@Override
		public void onDisconnect() {

		}

		@Override
		public void onConnectError(int errorCode) {
			notifyConnectionFinish(errorCode);
		}

		@Override
		public void onReset() {
			notifyConnectionFinish(WifiStateCode.CANCEL);
		}
	};

	private void notifyConnectionFinish(int errorCode) {
		synchronized (resultListeners) {
			for (PELMELIXWifiResultListener listener : resultListeners) {
				if (listener != null) {
					listener.onConnectionFinish(errorCode);
				}
			}
		}
	}

	/**
	 * 
	 * Tmsdk初始化
	 * 
	 */
	public static void init(final Context context) {
		// Logging and auto-connection are switched on before PELMELIXContext.init runs.
		PELMELIXContext.setPELMELIXLogEnable(true);
		// Start time for the elapsed milliseconds logged after PELMELIXContext.init returns.
		long startMill = System.currentTimeMillis();

		PELMELIXContext.setAutoConnectionSwitch(true);

		PELMELIXContext.init(context, new SpeedTimerTask() {

			@Override
			public HashMap<String, String> addHeaders(Map<String, String> oldHeaders) {
				// The incoming headers are copied, so the caller's map is never changed. The two
				// puts overwrite any existing "lc" or "softversion" entry. The HashMap copy
				// constructor throws NullPointerException if oldHeaders is null.
				HashMap<String, String> headers = new HashMap<String, String>(oldHeaders);
				headers.put("lc", "YOUR_LICENSE_CODE");
				headers.put("softversion", "4.2.0");
				return headers;
			}
		}, new PELMELIXContext.InstalledPackagesProvider() {

			@Override
			public List<PackageInfo> getInstalledPackages(int flag) {
				// Uses the context captured from init and passes the caller's flag through
				// unchanged.
				return context.getPackageManager().getInstalledPackages(flag);
			}
		});

		WifiLog.logInfo("PELMELIX init spend =" + (System.currentTimeMillis() - startMill));

	}

	/**
	 * UI 回调
	 * 
	 */
	public interface PELMELIXWifiResultListener {
		/**
		 * 扫描到周围WIFI热点结果回调
		 * 
		 * @param code
		 */
		void onWifiListCheckFinish(int code);

		/**
		 * 连接返回时回调
		 * 
		 * @param code
		 */
		void onConnectionFinish(int code);
	}
}
