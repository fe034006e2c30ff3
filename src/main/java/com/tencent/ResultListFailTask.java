/*
 * Runnable that keeps an error code and description and passes both to a result-list callback's
 * onError when it runs.
 */
package com.tencent;

final class ResultListFailTask implements Runnable {
	private TIMGroupManager.ResultListCallback callback;
	private int code;
	private String desc;

	ResultListFailTask(TIMGroupManager.ResultListCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
