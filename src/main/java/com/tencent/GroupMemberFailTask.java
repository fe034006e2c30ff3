/*
 * Runnable that keeps an error code and description and passes both to a group-member V2
 * callback's onError when it runs.
 */
package com.tencent;

final class GroupMemberFailTask implements Runnable {
	private TIMGroupManager.GroupMemberV2Callback callback;
	private int code;
	private String desc;

	GroupMemberFailTask(TIMGroupManager.GroupMemberV2Callback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
