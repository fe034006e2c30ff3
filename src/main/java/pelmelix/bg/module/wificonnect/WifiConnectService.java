package pelmelix.bg.module.wificonnect;

import android.content.Context;

import java.util.List;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * 对外的wifi检测与连接入口：包装WifiConnectManager，并把检测和连接结果记入WifiReporter后上报
 */
public class WifiConnectService {
	public static final int CHECK_RESULT_HAS_WIFI = WifiConnectManager.MSG_CHECK_RESULT_HAS_WIFI;
	public static final int CONNECT_APP_ERROR = WifiConnectManager.MSG_CONNECT_APP_ERROR;
	public static final int CONNECT_FORCE_CANCEL = WifiConnectManager.MSG_CONNECT_FORCE_CANCEL;
	public static final int CONNECT_SUCCESS = ConnectTask.RESULT_SUCCESS;

	private static WifiConnectService instance;

	private final Context mContext;
	private final WifiConnectManager manager = new WifiConnectManager();
	private WifiConnectListener listener;
	private long connectStart = 0;

	private WifiConnectService(Context context) {
		mContext = context;
		manager.onCreate(context);
		manager.setListener(new WifiConnectListener() {
			@Override
			public void onCheckResult(int result, List<WifiItem> wifiItems) {
				WifiReporter reporter = WifiReporter.getInstance(mContext);
				reporter.addItem(new CheckReportItem(result, wifiItems.size()));
				for (WifiItem item : wifiItems) {
					if (item.score >= 0) {
						reporter.addItem(new FreeWifiReportItem(item.ssid, item.bssid, item.score));
					}
				}
				report();
				if (listener != null) {
					listener.onCheckResult(result, wifiItems);
				}
			}

			@Override
			public void onConnectResult(int result, WifiItem wifiItem) {
				WifiReporter.getInstance(mContext).addItem(new ConnectReportItem(wifiItem.ssid, wifiItem.bssid, result,
						System.currentTimeMillis() - connectStart));
				report();
				if (listener != null) {
					listener.onConnectResult(result, wifiItem);
				}
			}
		});
	}

	public static synchronized WifiConnectService getInstance() {
		if (instance == null) {
			instance = new WifiConnectService(PELMELIXContext.getApplicaionContext());
		}
		return instance;
	}

	public void setListener(WifiConnectListener listener) {
		this.listener = listener;
	}

	public int checkWifiList(List<WifiItem> items) {
		WifiReporter.getInstance(mContext).addItem(new ScanReportItem(items.size()));
		return manager.checkWifiList(items);
	}

	public int connectWifi(WifiItem item, String password) {
		connectStart = System.currentTimeMillis();
		return manager.connectWifi(item, password);
	}

	public void disconnect() {
		manager.disconnect();
	}

	// 上报在后台线程进行，WifiReporter逐条等待服务器回复
	private void report() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WifiReporter.getInstance(mContext).reportItems();
			}
		}, "wifi-report").start();
	}
}
