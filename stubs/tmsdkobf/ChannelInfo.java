// Stand-in for the Wi-Fi SDK's internal channel info (tmsdkobf): the channel the host app gave
// the SDK ("channel" in its environment map).
package tmsdkobf;

import pelmelix.commonWifi.PELMELIXContext;

public class ChannelInfo {
	private static final ChannelInfo instance = new ChannelInfo();

	public static ChannelInfo getInstance() {
		return instance;
	}

	public String getChannelId() {
		return PELMELIXContext.getStrFromEnvMap("channel");
	}
}
