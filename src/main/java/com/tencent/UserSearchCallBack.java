/*
 * Binds a caller's callback to the manager as a SearchUserCallBack, and forwards the
 * TIMUserSearchSucc or any error unchanged.
 */
package com.tencent;

final class UserSearchCallBack extends TIMFriendshipManager.SearchUserCallBack {
    UserSearchCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMUserSearchSucc> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(TIMUserSearchSucc succ) {
        this.callback.onSuccess(succ);
    }
}
