// Stand-in for the Wi-Fi SDK's request hook: the host adds its headers to each request.
package pelmelix.commonWifi;

import java.util.HashMap;
import java.util.Map;

public interface SpeedTimerTask {
	HashMap<String, String> addHeaders(Map<String, String> oldHeaders);
}
