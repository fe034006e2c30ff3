/*
 * Passes each returned user profile to QLog.i, then forwards the full list unchanged; errors go
 * straight to the caller.
 */
package com.tencent;

import com.tencent.imsdk.QLog;

import java.util.Iterator;
import java.util.List;

final class UserProfilesCallBack extends TIMFriendshipManager.ProfileCallBack<List<TIMUserProfile>> {
    UserProfilesCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMUserProfile>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMUserProfile> profiles) {
        Iterator profileIterator = profiles.iterator();

        while(profileIterator.hasNext()) {
            TIMUserProfile tmpProfile = (TIMUserProfile)profileIterator.next();
            // For identifier a, nick b and url c, the text is "get user profile: anick: b face
            // url: c". All profiles are passed to QLog.i before the caller's onSuccess runs.
            QLog.i("TIMFriendshipManager", 1, "get user profile: " + tmpProfile.getIdentifier() + "nick: " + tmpProfile.getNickName() + " face url: " + tmpProfile.getFaceUrl());
        }

        this.callback.onSuccess(profiles);
    }
}
