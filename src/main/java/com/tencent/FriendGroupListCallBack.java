/*
 * Binds a caller's callback to the manager as a FriendGroupCallBack, and forwards both the friend
 * group list and any error without change.
 */
package com.tencent;

import java.util.List;

final class FriendGroupListCallBack extends TIMFriendshipManager.FriendGroupCallBack {
    FriendGroupListCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMFriendGroup>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMFriendGroup> result) {
        this.callback.onSuccess(result);
    }
}
