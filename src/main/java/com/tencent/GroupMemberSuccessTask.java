/*
 * Runnable that keeps a TIMGroupMemberSuccV2 result and passes it to a group-member V2 callback's
 * onSuccess when it runs.
 */
package com.tencent;

final class GroupMemberSuccessTask implements Runnable {
	private TIMGroupManager.GroupMemberV2Callback callback;
	private TIMGroupMemberSuccV2 result;

	GroupMemberSuccessTask(TIMGroupManager.GroupMemberV2Callback callback, TIMGroupMemberSuccV2 result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.result);
	}
}
