/*
 * Adapts a TIMCallBack to the manager's inner VoidCallback type, sending success and error
 * straight through.
 */
package com.tencent;

final class GroupVoidCallbackAdapter extends TIMGroupManager.VoidCallback {
	GroupVoidCallbackAdapter(TIMGroupManager manager, TIMCallBack callBack) {
		// Qualified super call, because VoidCallback is inner and needs the manager as its
		// enclosing instance.
		manager.super(callBack);
	}

	@Override
	public final void onSuccess() {
		this.callback.onSuccess();
	}

	@Override
	public final void onError(int code, String desc) {
		this.callback.onError(code, desc);
	}
}
