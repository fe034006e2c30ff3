/*
 * Runnable that keeps a fetched result list and passes it unchanged to a result-list callback's
 * onSuccess when it runs.
 */
package com.tencent;

import java.util.ArrayList;

final class ResultListSuccessTask implements Runnable {
	private TIMGroupManager.ResultListCallback callback;
	private ArrayList list;

	ResultListSuccessTask(TIMGroupManager.ResultListCallback callback, ArrayList list) {
		this.callback = callback;
		this.list = list;
	}

	@Override
	public final void run() {
		this.callback.onSuccess(this.list);
	}
}
