/*
 * Adapts a TIMCallBack to the pendency item's inner PendencyOpCallback type, sending success and
 * error straight through.
 */
package com.tencent;

final class PendencyItemVoidCallbackAdapter extends TIMGroupPendencyItem.PendencyOpCallback {
	PendencyItemVoidCallbackAdapter(TIMGroupPendencyItem item, TIMCallBack callBack) {
		// The item is the needed enclosing instance.
		item.super(callBack);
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
