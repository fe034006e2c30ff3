/*
 * Runnable that keeps an error code and description, then passes both to the create-group
 * callback's onFail when it runs.
 */
package com.tencent;

final class CreateGroupFailTask implements Runnable {
	private TIMGroupManager.CreateGroupCallBack callback;
	private int code;
	private String desc;

	CreateGroupFailTask(TIMGroupManager.CreateGroupCallBack callback, int code, String desc) {
		this.callback = callback;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.callback.onFail(this.code, this.desc);
	}
}
