/*
 * Native callback for setting a user-defined status. It passes the outcome to an optional
 * TIMCallBack by posting a task to IMMsfCoreProxy.mainHandler, so the user code runs from that
 * handler and not inside done or fail.
 */
package com.tencent;

import com.tencent.imcore.IStatusSetUserDefCallback;
import com.tencent.imsdk.IMMsfCoreProxy;

final class SetUserDefStatusCallback extends IStatusSetUserDefCallback {
	/**
	 * Left package-visible because the posted tasks read it through their owner reference.
	 */
	TIMCallBack callback;

	SetUserDefStatusCallback(TIMManager manager, TIMCallBack callback) {
		// Native side owns this object until a result has been delivered.
		this.swigReleaseOwnership();
		this.callback = callback;
	}

	@Override
	public final void done() {
		if (this.callback != null) {
			IMMsfCoreProxy.mainHandler.post(new SetUserDefStatusSuccessTask(this));
		}

		// Java takes ownership back once the result is handed off; the posted task still holds
		// this object, so it stays reachable until the task runs.
		this.swigTakeOwnership();
	}

	@Override
	public final void fail(int code, String desc) {
		if (this.callback != null) {
			IMMsfCoreProxy.mainHandler.post(new SetUserDefStatusFailTask(this, code, desc));
		}

		this.swigTakeOwnership();
	}
}
