// Stand-in for the Wi-Fi SDK's internal environment check (tmsdkobf): the SDK is supported when
// the device has a Wi-Fi service.
package tmsdkobf;

import android.content.Context;

import pelmelix.commonWifi.PELMELIXContext;

public class WifiEnv {
	public static boolean isSupported() {
		Context context = PELMELIXContext.getApplicaionContext();
		return context != null && context.getSystemService(Context.WIFI_SERVICE) != null;
	}
}
