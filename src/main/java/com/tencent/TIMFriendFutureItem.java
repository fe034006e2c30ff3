package com.tencent;

import com.tencent.imcore.FriendFutureItem;

import java.util.Map;

/**
 * Someone who may become a friend: a request either way (type 1 came in, 2 sent out) or a
 * recommendation (type 3), with the profile.
 */
public class TIMFriendFutureItem {
    private final String identifier;
    private final int type;
    private final String addWording;
    private final TIMUserProfile profile;

    @SuppressWarnings("unchecked")
    TIMFriendFutureItem(FriendFutureItem item) {
        this.identifier = item.getString("identifier");
        this.type = (int) item.getLong("type");
        this.addWording = item.getString("wording");
        this.profile = new TIMUserProfile((Map<String, Object>) item.get("profile"));
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        return type;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }
}
