package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * 传入<code>VkeyFetcher</code>的可取消的回调
 */
public abstract class CancelableCallback {
	/**
	 * A plain, unsynchronized field. cancel sets it, and the fetcher's response and error
	 * callbacks return early without notifying anyone once it is true.
	 */
	private boolean cancelled = false;

	/**
	 * 查询是否被取消
	 * @return 是否被中断，true：是
	 */
	protected boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 取消回调
	 */
	protected void cancel() {
		cancelled = true;
	}

	/**
	 *  获取VKEY失败
	 *  
	 * @param sessionId 调用下载VKEY的sessionId，可以用来区分不同的请求
	 * @param arg1 错误码
	 * @param result 调用结果，VideoInfo
	 */
	public abstract void onFailure(int sessionId, int errCode, VideoInfo result);
	
	/**
	 *  获取VKEY成功
	 *  
	 * @param sessionId 调用下载VKEY的sessionId，可以用来区分不同的请求
	 * @param result 调用结果，VideoInfo
	 */
	public abstract void onResult(int sessionId, VideoInfo result);
}
