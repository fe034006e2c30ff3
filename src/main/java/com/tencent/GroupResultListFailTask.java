/*
 * Runnable that keeps an error code and description and passes both to a group-result-list
 * callback's onError when it runs.
 */
package com.tencent;

final class GroupResultListFailTask implements Runnable {
	private TIMGroupManager.GroupResultListCallback callback;
	private int code;
	private String desc;

	GroupResultListFailTask(TIMGroupManager.GroupResultListCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
