/*
 * Runnable that keeps an error code and description and passes both to a group manager
 * VoidCallback's onError when it runs.
 */
package com.tencent;

final class VoidFailTask implements Runnable {
	private TIMGroupManager.VoidCallback callback;
	private int code;
	private String desc;

	VoidFailTask(TIMGroupManager.VoidCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
