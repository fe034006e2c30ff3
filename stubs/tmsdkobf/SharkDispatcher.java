// Stand-in for the Wi-Fi SDK's internal request dispatcher (tmsdkobf): hands requests to the
// shark queue (and so to the server stand-in) and reports back through SharkCallback.
package tmsdkobf;

import com.qq.taf.jce.JceStruct;

import meri.service.ISharkCallBack;
import pelmelix.common.module.sdknetpool.sharknetwork.SharkQueueProxy;

public class SharkDispatcher {
	private final SharkQueueProxy queue;

	public SharkDispatcher(SharkQueueProxy queue) {
		this.queue = queue;
	}

	public void sendShark(final int cmdId, JceStruct request, JceStruct response, int flag, final SharkCallback callback) {
		queue.sendShark(cmdId, request, response, flag, new ISharkCallBack() {
			@Override
			public void onFinish(int errorCode, int keepAliveConnection, int state, int requestId, JceStruct resp) {
				if (callback != null) {
					callback.onFinish(requestId, cmdId, errorCode, keepAliveConnection, resp);
				}
			}
		});
	}
}
