/*
 * Passes storage-initialisation results to an optional TIMCallBack and logs each outcome. Only
 * success marks IMCoreWrapper as ready.
 */
package com.tencent;

import com.tencent.imsdk.QLog;

final class StorageInitCallbackAdapter extends CallbackWrapper {
	StorageInitCallbackAdapter(TIMManager manager, TIMCallBack callBack) {
		super(callBack);
	}

	@Override
	public final void onSuccess() {
		QLog.e("imsdk.TIMManager", 1, "initStorage succ");
		// Set before the user callback runs, so that code already sees the ready state; failure
		// leaves the ready state as it was.
		IMCoreWrapper.get().setReady(true);
		if (this.callback != null) {
			this.callback.onSuccess();
		}

	}

	@Override
	public final void onError(int code, String desc) {
		QLog.e("imsdk.TIMManager", 1, "initStorage failed|code: " + code + " desc: " + desc);
		if (this.callback != null) {
			this.callback.onError(code, desc);
		}

	}
}
