/*
 * Runnable that keeps the ID of a created group and passes it to the create-group callback's
 * onDone when it runs.
 */
package com.tencent;

final class CreateGroupSuccessTask implements Runnable {
	private TIMGroupManager.CreateGroupCallBack callback;
	private String groupId;

	CreateGroupSuccessTask(TIMGroupManager.CreateGroupCallBack callback, String groupId) {
		this.callback = callback;
		this.groupId = groupId;
	}

	@Override
	public final void run() {
		this.callback.onDone(this.groupId);
	}
}
