/*
 * Runnable that keeps a search result and passes it to a group-search callback's onSuccess when it
 * runs.
 */
package com.tencent;

final class GroupSearchSuccessTask implements Runnable {
	private TIMGroupManager.GroupSearchCallback callback;
	private TIMGroupSearchSucc result;

	GroupSearchSuccessTask(TIMGroupManager.GroupSearchCallback callback, TIMGroupSearchSucc result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.result);
	}
}
