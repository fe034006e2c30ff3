package com.tencent;

import com.tencent.imcore.FriendChangeUserInfo;

/**
 * The outcome of a friendship operation for one user.
 */
public class TIMFriendResult {
    private final String identifier;
    private final TIMFriendStatus status;
    private final int relation;

    TIMFriendResult(FriendChangeUserInfo info) {
        this.identifier = info.getString("identifier");
        this.status = TIMFriendStatus.fromValue(info.getLong("status"));
        this.relation = (int) info.getLong("relation");
    }

    public String getIdentifer() {
        return identifier;
    }

    public TIMFriendStatus getStatus() {
        return status;
    }

    int getRelation() {
        return relation;
    }
}
