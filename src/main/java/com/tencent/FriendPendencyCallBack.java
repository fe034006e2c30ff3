package com.tencent;

/**
 * Passes the pendency list result and errors through unchanged.
 */
final class FriendPendencyCallBack extends TIMFriendshipManager.PendencyListCallBack {
    FriendPendencyCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMGetFriendPendencyListSucc> _callback) {
      manager.super(_callback);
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
