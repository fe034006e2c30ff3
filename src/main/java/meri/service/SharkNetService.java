package meri.service;

import java.lang.ref.WeakReference;
import java.util.List;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkQueue;
import pelmelix.common.module.wupsession.WupSessionInfo;

/**
 * Returns a WeakReference, so the caller's handle can be cleared once nothing else holds the
 * target.
 */
public interface SharkNetService extends SharkQueue {
	public static final String TAG = "SharkNetService";
	
	/**
	 * @param sessionInfo 请求
	 * @param cb 发送后通知client的对象
	 * @return 操作的对象
	 */
	public WeakReference sendOldProtocol(WupSessionInfo sessionInfo, SharkNetService$IOldProtocolCallBack cb);
	
	public WeakReference sendOldProtocolList(List sessionInfos, SharkNetService$IOldProtocolCallBackList cb);
}
