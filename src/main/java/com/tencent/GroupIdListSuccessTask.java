/*
 * Runnable that keeps a fetched list and passes it unchanged to a group-ID-list callback's
 * onSuccess when it runs.
 */
package com.tencent;

import java.util.ArrayList;

final class GroupIdListSuccessTask implements Runnable {
	private TIMGroupManager.GroupIdListCallback callback;
	private ArrayList list;

	GroupIdListSuccessTask(TIMGroupManager.GroupIdListCallback callback, ArrayList list) {
		this.callback = callback;
		this.list = list;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.list);
	}
}
