/*
 * Binds a TIMCallBack to the manager as an ActionCallBack, relaying onSuccess and onError with
 * code and description unchanged.
 */
package com.tencent;

final class FriendshipCallBackWrapper extends TIMFriendshipManager.ActionCallBack {
    FriendshipCallBackWrapper(TIMFriendshipManager manager, TIMCallBack callback) {
      manager.super(callback);
  }

    @Override
    public void onSuccess() {
        this.callback.onSuccess();
    }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }
}
