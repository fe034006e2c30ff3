package meri.service;

import com.qq.taf.jce.JceStruct;

/**
 * Callback for a finished request; response may be absent when errorCode reports a failure.
 */
public interface ISharkCallBack {
	/**
	 * 
	 * @param errorCode 错误码
	 * @param keepAliveConnection 是否保持连接状态
	 * @param state 当前网络状态 
	 * @param requestId
	 * @param response
	 */
	public void onFinish(int errorCode, int keepAliveConnection, int state, int requestId, JceStruct response);
}
