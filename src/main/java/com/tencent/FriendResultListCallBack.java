/*
 * Binds a caller's callback to the manager as a FriendResultCallBack, and forwards the list of
 * TIMFriendResult or any error without change.
 */
package com.tencent;

import java.util.List;

final class FriendResultListCallBack extends TIMFriendshipManager.FriendResultCallBack<List<TIMFriendResult>> {
    FriendResultListCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMFriendResult>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMFriendResult> result) {
        this.callback.onSuccess(result);
    }
}
