/*
 * Binds a TIMCallBack to the manager as an ActionCallBack, passing success and error notifications
 * straight through to it.
 */
package com.tencent;

final class FriendshipCallBackWrapper3 extends TIMFriendshipManager.ActionCallBack {
    FriendshipCallBackWrapper3(TIMFriendshipManager manager, TIMCallBack callback) {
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
