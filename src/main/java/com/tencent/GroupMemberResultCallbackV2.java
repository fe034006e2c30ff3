/*
 * Adapts a TIMValueCallBack to the manager's member-result callback type: error and success go
 * straight through to the wrapped callback.
 */
package com.tencent;

import java.util.List;

final class GroupMemberResultCallbackV2 extends TIMGroupManager.MemberResultCallback {
	GroupMemberResultCallbackV2(TIMGroupManager manager, TIMValueCallBack callBack) {
		// Qualified super call, because MemberResultCallback is an inner class and needs the
		// manager as its enclosing instance.
		manager.super(callBack);
	}

	@Override
	public final void onError(int code, String desc) {
		this.callback.onError(code, desc);
	}

	@Override
	public final void onSuccess(List<TIMGroupMemberResult> results) {
		this.callback.onSuccess(results);
	}
}
