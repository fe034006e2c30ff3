// Stand-in for the Wi-Fi SDK's internal shark access (tmsdkobf): one dispatcher for the SDK.
package tmsdkobf;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkQueueProxy;

public class SharkHelper {
	private static SharkDispatcher dispatcher;

	public static synchronized SharkDispatcher getSharkDispatcher() {
		if (dispatcher == null) {
			dispatcher = new SharkDispatcher(new SharkQueueProxy(0));
		}
		return dispatcher;
	}
}
