/*
 * Runnable that keeps a list of member results and passes it unchanged to a member-result
 * callback's onSuccess when it runs.
 */
package com.tencent;

import java.util.ArrayList;

final class GroupMemberListSuccessTask implements Runnable {
	private TIMGroupManager.MemberResultCallback callback;
	private ArrayList list;

	GroupMemberListSuccessTask(TIMGroupManager.MemberResultCallback callback, ArrayList list) {
		this.callback = callback;
		this.list = list;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.list);
	}
}
