/*
 * Binds a caller's callback to the manager as a FriendListV2ResultCallBack, and forwards the
 * TIMGetFriendListV2Succ or any error without change.
 */
package com.tencent;

final class FriendListV2CallBack extends TIMFriendshipManager.FriendListV2ResultCallBack<TIMGetFriendListV2Succ> {
    FriendListV2CallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMGetFriendListV2Succ> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(TIMGetFriendListV2Succ succ) {
        this.callback.onSuccess(succ);
    }
}
