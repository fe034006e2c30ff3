/*
 * Narrows a profile list to its first entry, passes that entry's identifier, nickname and face URL
 * to QLog.i, then hands that single profile to the caller.
 */
package com.tencent;

import com.tencent.imsdk.QLog;

import java.util.List;

final class SelfProfileCallBack extends TIMFriendshipManager.ProfileCallBack<TIMUserProfile> {
    SelfProfileCallBack(TIMFriendshipManager manager, TIMValueCallBack<TIMUserProfile> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMUserProfile> profiles) {
        // An empty list makes get(0) throw IndexOutOfBoundsException, so the caller's callback is
        // never reached; any entries after the first are dropped.
        TIMUserProfile selfProfile = profiles.get(0);
        QLog.i("TIMFriendshipManager", 1, "get self profile: " + selfProfile.getIdentifier() + "nick: " + selfProfile.getNickName() + " face url: " + selfProfile.getFaceUrl());
        this.callback.onSuccess(selfProfile);
    }
}
