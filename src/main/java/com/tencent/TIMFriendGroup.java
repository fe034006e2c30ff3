package com.tencent;

import com.tencent.imcore.FriendGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend group of the signed-in user: its name and its members.
 */
public class TIMFriendGroup {
    private final String groupName;
    private final List<String> friends;

    @SuppressWarnings("unchecked")
    TIMFriendGroup(FriendGroup group) {
        this.groupName = group.getString("name");
        Object v = group.get("friends");
        this.friends = v == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) v);
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getFriends() {
        return friends;
    }

    public long getUserCnt() {
        return friends.size();
    }
}
