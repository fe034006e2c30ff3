/*
 * Wraps a multi-user send callback in IMCoreBatchOprCallback; the manager argument is not stored.
 */
package com.tencent;

final class MultiUserSendCallbackAdapter extends IMCoreBatchOprCallback {
	MultiUserSendCallbackAdapter(TIMManager manager, TIMSendMsgToMultiUserCallback callback) {
		super(callback);
	}
}
