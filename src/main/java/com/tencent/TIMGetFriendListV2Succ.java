package com.tencent;

import java.util.List;

/**
 * The signed-in user's friends with their profiles.
 */
public class TIMGetFriendListV2Succ {
    private final List<TIMUserProfile> friends;

    TIMGetFriendListV2Succ(List<TIMUserProfile> friends) {
        this.friends = friends;
    }

    public List<TIMUserProfile> getFriends() {
        return friends;
    }
}
