/*
 * Hands the caller only the first profile of the list. An empty list makes get(0) throw before the
 * callback runs, and errors are forwarded unchanged.
 */
package com.tencent;

import java.util.List;

final class SingleProfileCallBack extends TIMFriendshipManager.ProfileCallBack<TIMUserProfile> {
    SingleProfileCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMUserProfile> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMUserProfile> succProfiles) {
        this.callback.onSuccess(succProfiles.get(0));
    }
}
