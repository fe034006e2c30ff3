/*
 * Runnable that calls a system-element operation callback's onSuccess when it runs, with no result
 * value.
 */
package com.tencent;

final class SystemElemSuccessTask implements Runnable {
	private TIMGroupSystemElem.SystemElemOpCallback callback;

	SystemElemSuccessTask(TIMGroupSystemElem.SystemElemOpCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.onSuccess();
	}
}
