/*
 * Adapts a TIMCallBack to the system element's inner SystemElemOpCallback type, sending success
 * and error straight through.
 */
package com.tencent;

final class SystemElemVoidCallbackAdapterV2 extends TIMGroupSystemElem.SystemElemOpCallback {
	SystemElemVoidCallbackAdapterV2(TIMGroupSystemElem elem, TIMCallBack callBack) {
		// The element is the needed enclosing instance.
		elem.super(callBack);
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
