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
	public WeakReference sendOldProtocol(WupSessionInfo sessionInfo, IOldProtocolCallBack cb);
	
	public WeakReference sendOldProtocolList(List sessionInfos, IOldProtocolCallBackList cb);

	/**
	 * Reports the result of a single old-protocol request.
	 */
	public interface IOldProtocolCallBack
	{
		/**
		 * 回调结果的接口
		 * 
		 * @param errorCode 错误码
		 * @param sessionInfo 详细的响应结果
		 */
		void onFinish(int errorCode, WupSessionInfo sessionInfo);
	}

	/**
	 * Reports results for a batch sent together in one list.
	 */
	public interface IOldProtocolCallBackList
	{
		/**
		 * 回调结果的接口
		 * 
		 * @param errorCode 错误码
		 * @param sessionInfos 详细的响应结果
		 */
		void onFinish(int errorCode, List sessionInfos);
	}
}
