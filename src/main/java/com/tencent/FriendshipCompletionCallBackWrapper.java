/*
 * Binds a TIMCallBack to the manager as a CompletionCallBack, and passes success and errors with
 * code and description straight through.
 */
package com.tencent;

final class FriendshipCompletionCallBackWrapper extends TIMFriendshipManager.CompletionCallBack {
    FriendshipCompletionCallBackWrapper(TIMFriendshipManager manager, TIMCallBack callback) {
      manager.super(callback);
  }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onError(int code, String desc) {
        callback.onError(code, desc);
    }
}
