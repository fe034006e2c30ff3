package pelmelix.wifi.impl;

import android.content.Context;
import android.content.SharedPreferences;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * wifi界面的配置（ui_banner、ui_path、ui_nespeed、ui_goodwifi等）
 */
public class ConfigStore {
	private static final ConfigStore instance = new ConfigStore();

	public static ConfigStore getInstance() {
		return instance;
	}

	public SharedPreferences getConfig() {
		return PELMELIXContext.getApplicaionContext().getSharedPreferences("pelmelix_wifi_config", Context.MODE_PRIVATE);
	}
}
