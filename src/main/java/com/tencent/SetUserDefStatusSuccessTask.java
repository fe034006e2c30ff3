/*
 * Runnable that calls the owning callback's TIMCallBack onSuccess when it runs.
 */
package com.tencent;

final class SetUserDefStatusSuccessTask implements Runnable {
	private SetUserDefStatusCallback owner;

	SetUserDefStatusSuccessTask(SetUserDefStatusCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.callback.onSuccess();
	}
}
