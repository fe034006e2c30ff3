/*
 * Runnable that, when run, sends a stored error code and description to the owning callback's
 * TIMCallBack onError.
 */
package com.tencent;

final class SetUserDefStatusFailTask implements Runnable {
	private SetUserDefStatusCallback owner;
	private int code;
	private String desc;

	SetUserDefStatusFailTask(SetUserDefStatusCallback owner, int code, String desc) {
		this.owner = owner;
		this.code = code;
		this.desc = desc;
	}

	@Override
	public final void run() {
		this.owner.callback.onError(this.code, this.desc);
	}
}
