package com.tencent;

import com.tencent.imcore.FriendPendencyItem;

/**
 * A friend request waiting for an answer: who, which way, the words sent and when.
 */
public class TIMFriendPendencyItem {
    private final String identifier;
    private final String nickName;
    private final String addWording;
    private final String addSource;
    private final long addTime;
    private final TIMPendencyType type;

    TIMFriendPendencyItem(FriendPendencyItem item) {
        this.identifier = item.getString("identifier");
        this.nickName = item.getString("nick");
        this.addWording = item.getString("wording");
        this.addSource = item.getString("source");
        this.addTime = item.getLong("time");
        this.type = TIMPendencyType.fromValue(item.getLong("type"));
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAddWording() {
        return addWording;
    }

    public String getAddSource() {
        return addSource;
    }

    public long getAddTime() {
        return addTime;
    }

    public TIMPendencyType getType() {
        return type;
    }
}
