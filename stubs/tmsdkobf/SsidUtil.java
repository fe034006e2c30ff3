// Stand-in for the Wi-Fi SDK's internal SSID helper (tmsdkobf): the system quotes SSIDs.
package tmsdkobf;

public class SsidUtil {
	public static String removeQuotes(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid == null ? "" : ssid;
	}
}
