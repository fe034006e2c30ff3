/*
 * Runnable that keeps an error code and description and passes both to a group-search callback's
 * onError when it runs.
 */
package com.tencent;

final class GroupSearchFailTask implements Runnable {
	private TIMGroupManager.GroupSearchCallback callback;
	private int code;
	private String desc;

	GroupSearchFailTask(TIMGroupManager.GroupSearchCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
