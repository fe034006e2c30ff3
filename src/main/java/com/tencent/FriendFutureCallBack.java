/*
 * Acts as the manager-bound FutureListCallBack for one request, and forwards a
 * TIMGetFriendFutureListSucc or an error unchanged to the caller's callback.
 */
package com.tencent;

final class FriendFutureCallBack extends TIMFriendshipManager.FutureListCallBack {
    FriendFutureCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMGetFriendFutureListSucc> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(TIMGetFriendFutureListSucc succ) {
        this.callback.onSuccess(succ);
    }
}
