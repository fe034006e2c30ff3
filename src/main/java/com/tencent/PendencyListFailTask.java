/*
 * Runnable that keeps an error code and description and passes both to a pendency-list callback's
 * onError when it runs.
 */
package com.tencent;

final class PendencyListFailTask implements Runnable {
	private TIMGroupManager.PendencyListCallback callback;
	private int code;
	private String desc;

	PendencyListFailTask(TIMGroupManager.PendencyListCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
