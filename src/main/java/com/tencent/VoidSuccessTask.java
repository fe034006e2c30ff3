/*
 * Runnable that calls a group manager VoidCallback's onSuccess when it runs, with no result value.
 */
package com.tencent;

final class VoidSuccessTask implements Runnable {
	private TIMGroupManager.VoidCallback callback;

	VoidSuccessTask(TIMGroupManager.VoidCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.onSuccess();
	}
}
