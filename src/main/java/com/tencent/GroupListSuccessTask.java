/*
 * Runnable that keeps a fetched list and passes it unchanged to a group-list callback's onSuccess
 * when it runs.
 */
package com.tencent;

import java.util.ArrayList;

final class GroupListSuccessTask implements Runnable {
	private TIMGroupManager.GroupListCallback callback;
	private ArrayList list;

	GroupListSuccessTask(TIMGroupManager.GroupListCallback callback, ArrayList list) {
		this.callback = callback;
		this.list = list;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.list);
	}
}
