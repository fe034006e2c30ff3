/*
 * Runnable that keeps an error code and description and passes both to a pendency-operation
 * callback's onError when it runs.
 */
package com.tencent;

final class PendencyItemFailTask implements Runnable {
	private TIMGroupPendencyItem.PendencyOpCallback callback;
	private int code;
	private String desc;

	PendencyItemFailTask(TIMGroupPendencyItem.PendencyOpCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
