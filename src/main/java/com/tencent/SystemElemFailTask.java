/*
 * Runnable that keeps an error code and description and passes both to a system-element operation
 * callback's onError when it runs.
 */
package com.tencent;

final class SystemElemFailTask implements Runnable {
	private TIMGroupSystemElem.SystemElemOpCallback callback;
	private int code;
	private String desc;

	SystemElemFailTask(TIMGroupSystemElem.SystemElemOpCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
