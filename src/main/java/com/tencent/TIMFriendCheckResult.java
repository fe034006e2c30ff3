package com.tencent;

/**
 * How the signed-in user and one other user stand: 0 no friends, 1 the other is in the user's
 * list, 2 the user is in the other's list, 3 both.
 */
public class TIMFriendCheckResult {
    private final String identifier;
    private final TIMFriendStatus status;
    private final int resultType;

    TIMFriendCheckResult(TIMFriendResult result) {
        this.identifier = result.getIdentifer();
        this.status = result.getStatus();
        this.resultType = result.getRelation();
    }

    public String getIdentifier() {
        return identifier;
    }

    public TIMFriendStatus getStatus() {
        return status;
    }

    public int getResultType() {
        return resultType;
    }
}
