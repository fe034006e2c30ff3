/*
 * Runnable that keeps a fetched result list and passes it unchanged to a group-result-list
 * callback's onSuccess when it runs.
 */
package com.tencent;

import java.util.ArrayList;

final class GroupResultListSuccessTask implements Runnable {
	private TIMGroupManager.GroupResultListCallback callback;
	private ArrayList list;

	GroupResultListSuccessTask(TIMGroupManager.GroupResultListCallback callback, ArrayList list) {
		this.callback = callback;
		this.list = list;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.list);
	}
}
