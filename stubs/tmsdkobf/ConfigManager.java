// Stand-in for the Wi-Fi SDK's internal cloud switches (tmsdkobf): no server config is fetched,
// so each switch keeps its default (off).
package tmsdkobf;

public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();
	private boolean initReportEnabled = false;

	public static ConfigManager getInstance() {
		return instance;
	}

	public boolean isInitReportEnabled() {
		return initReportEnabled;
	}
}
