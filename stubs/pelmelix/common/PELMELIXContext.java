// Stand-in for the Wi-Fi SDK's base context (pelmelix.common): holds the host app's context and
// the environment values the host gives the SDK.
package pelmelix.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PELMELIXContext {
	protected static Context sContext;
	protected static final Map<String, String> sEnvMap = new HashMap<String, String>();

	public static Context getApplicaionContext() {
		return sContext;
	}

	public static String getStrFromEnvMap(String key) {
		synchronized (sEnvMap) {
			String v = sEnvMap.get(key);
			return v == null ? "" : v;
		}
	}

	public static void putEnv(String key, String value) {
		synchronized (sEnvMap) {
			sEnvMap.put(key, value);
		}
	}
}
