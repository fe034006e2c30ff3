/*
 * Binds a caller's callback to the manager as a ProfileCallBack, and forwards the profile list as
 * received, without inspecting it, along with any error code and description.
 */
package com.tencent;

import java.util.List;

final class FriendProfileListCallBack extends TIMFriendshipManager.ProfileCallBack<List<TIMUserProfile>> {
    FriendProfileListCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMUserProfile>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMUserProfile> succProfiles) {
        this.callback.onSuccess(succProfiles);
    }
}
