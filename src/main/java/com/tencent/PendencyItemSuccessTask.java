/*
 * Runnable that calls a pendency-operation callback's onSuccess when it runs, with no result
 * value.
 */
package com.tencent;

final class PendencyItemSuccessTask implements Runnable {
	private TIMGroupPendencyItem.PendencyOpCallback callback;

	PendencyItemSuccessTask(TIMGroupPendencyItem.PendencyOpCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.onSuccess();
	}
}
