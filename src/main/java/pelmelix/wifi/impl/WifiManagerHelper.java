package pelmelix.wifi.impl;

import android.content.Context;
import android.net.wifi.WifiManager;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * 系统wifi开关
 */
public class WifiManagerHelper {
	private static final WifiManagerHelper instance = new WifiManagerHelper();

	public static WifiManagerHelper getInstance() {
		return instance;
	}

	private WifiManager manager() {
		return (WifiManager) PELMELIXContext.getApplicaionContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return manager().isWifiEnabled();
	}

	// wifi已打开且有扫描权限
	public boolean isWifiAvailable() {
		return isWifiEnabled() && PermissionHelper.hasPermission();
	}

	public boolean setWifiEnabled(boolean enabled) {
		return manager().setWifiEnabled(enabled);
	}
}
