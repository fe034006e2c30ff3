/*
 * Runnable that keeps a pendency-list result and passes it to a pendency-list callback's onSuccess
 * when it runs.
 */
package com.tencent;

final class PendencyListSuccessTask implements Runnable {
	private TIMGroupManager.PendencyListCallback callback;
	private TIMGroupPendencyListGetSucc result;

	PendencyListSuccessTask(TIMGroupManager.PendencyListCallback callback, TIMGroupPendencyListGetSucc result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.result);
	}
}
