/*
 * Runnable that keeps an error code and description and passes both to a group-ID-list callback's
 * onError when it runs.
 */
package com.tencent;

final class GroupIdListFailTask implements Runnable {
	private TIMGroupManager.GroupIdListCallback callback;
	private int code;
	private String desc;

	GroupIdListFailTask(TIMGroupManager.GroupIdListCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
