/*
 * Binds a caller's callback to the manager as a PendencyListCallBack, and forwards the
 * TIMGetFriendPendencyListSucc or any error unchanged.
 */
package com.tencent;

final class FriendPendencyCallBack extends TIMFriendshipManager.PendencyListCallBack {
    FriendPendencyCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMGetFriendPendencyListSucc> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(TIMGetFriendPendencyListSucc succ) {
        this.callback.onSuccess(succ);
    }
}
