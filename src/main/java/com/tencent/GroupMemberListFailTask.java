/*
 * Runnable that keeps an error code and description and passes both to a member-result callback's
 * onError when it runs.
 */
package com.tencent;

final class GroupMemberListFailTask implements Runnable {
	private TIMGroupManager.MemberResultCallback callback;
	private int code;
	private String desc;

	GroupMemberListFailTask(TIMGroupManager.MemberResultCallback callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onError(this.code, this.desc);
	}
}
