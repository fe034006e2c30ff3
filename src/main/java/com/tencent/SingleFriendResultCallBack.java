/*
 * Delivers only the first friend result to the caller. An empty list makes get(0) throw before
 * onSuccess is reached, and errors pass through unchanged.
 */
package com.tencent;

import java.util.List;

final class SingleFriendResultCallBack extends TIMFriendshipManager.FriendResultCallBack<TIMFriendResult> {
    SingleFriendResultCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMFriendResult> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMFriendResult> result) {
        this.callback.onSuccess(result.get(0));
    }
}
