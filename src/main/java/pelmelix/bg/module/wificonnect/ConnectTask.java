package pelmelix.bg.module.wificonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import tmsdkobf.LogUtil;
import tmsdkobf.SsidUtil;
import tmsdkobf.SystemServiceHelper;
import tmsdkobf.TextUtil;

/**
 * 执行一次wifi连接：写入系统配置，启用并等待连上，或认证失败、超时、被取消
 */
class ConnectTask {
	private static final String TAG = "WifiConnectManager-ConnectTask";

	// 连接结果，与界面的WifiStateCode取值一致
	static final int RESULT_SUCCESS = 0;
	static final int RESULT_TIME_OUT = -201;
	static final int RESULT_CONFIG_ERROR = -203;
	static final int RESULT_PASSWORD_ERROR = -206;
	static final int RESULT_CANCEL = -211;

	static final long CONNECT_TIMEOUT = 20000;
	static final long POLL_INTERVAL = 200;

	interface ConnectCallback {
		void onResult(int result, WifiInfo wifiInfo);
	}

	private static ConnectTask instance;
	private static int mode = 0;

	private final Context mContext;
	private final WifiManager wifiManager;
	private volatile boolean canceled = false;
	private volatile boolean authFailed = false;

	// 在创建处（主线程）注册一次，连接中认证失败时置位
	private final BroadcastReceiver supplicantReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
				authFailed = true;
			}
		}
	};

	private ConnectTask(Context context) {
		mContext = context.getApplicationContext();
		wifiManager = SystemServiceHelper.getWifiManager(mContext);
		mContext.registerReceiver(supplicantReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
	}

	static synchronized ConnectTask getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectTask(context);
		}
		return instance;
	}

	static void setMode(int value) {
		mode = value;
	}

	boolean isCanceled() {
		return canceled;
	}

	void disconnect() {
		canceled = true;
		wifiManager.disconnect();
	}

	private String pickPassword(WifiCacheItem item) {
		if (!TextUtil.isEmpty(item.userInputPassword)) {
			return item.userInputPassword;
		}
		if (item.passwords != null && item.passwords.size() > 0) {
			return item.passwords.get(0);
		}
		return null;
	}

	private WifiConfiguration buildConfig(WifiCacheItem item, String password) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + item.ssid + "\"";
		switch (item.safeType) {
		case 0:
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 1:
			if (password == null) {
				return null;
			}
			conf.preSharedKey = "\"" + password + "\"";
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		case 2:
			if (password == null) {
				return null;
			}
			conf.wepKeys[0] = "\"" + password + "\"";
			conf.wepTxKeyIndex = 0;
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		default:
			// EAP与未知类型无法自动连接
			return null;
		}
		return conf;
	}

	void connect(WifiCacheItem item, ConnectCallback callback) {
		canceled = false;
		authFailed = false;
		LogUtil.info(TAG, "connect:" + item + " mode:" + mode);
		WifiConfiguration conf = buildConfig(item, pickPassword(item));
		int netId = conf == null ? -1 : wifiManager.addNetwork(conf);
		if (netId == -1) {
			LogUtil.error(TAG, "config error");
			callback.onResult(RESULT_CONFIG_ERROR, null);
			return;
		}

		wifiManager.enableNetwork(netId, true);

		int result = RESULT_TIME_OUT;
		WifiInfo connected = null;
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
		while (System.currentTimeMillis() < deadline) {
			if (canceled) {
				result = RESULT_CANCEL;
				break;
			}
			if (authFailed) {
				result = RESULT_PASSWORD_ERROR;
				break;
			}
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && item.ssid.equals(SsidUtil.removeQuotes(info.getSSID()))) {
				result = RESULT_SUCCESS;
				connected = info;
				break;
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				result = RESULT_CANCEL;
				break;
			}
		}
		if (result != RESULT_SUCCESS) {
			wifiManager.removeNetwork(netId);
		}
		LogUtil.info(TAG, "connect result:" + result);
		callback.onResult(result, connected);
	}
}
