package com.tencent;

/**
 * Outcome of a friendship operation for one user, by the core's status numbers.
 */
public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC(0),
    TIM_FRIEND_STATUS_UNKNOWN(1),
    TIM_ADD_FRIEND_STATUS_PENDING(2),
    TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND(3),
    TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD(4),
    TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST(5),
    TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST(6),
    TIM_DEL_FRIEND_STATUS_NO_FRIEND(7),
    TIM_RESPONSE_FRIEND_STATUS_NO_REQ(8),
    TIM_ADD_BLACKLIST_FRIEND_STATUS_IN_BLACK_LIST(9),
    TIM_DEL_BLACKLIST_FRIEND_STATUS_NOT_IN_BLACK_LIST(10),
    TIM_ADD_FRIEND_STATUS_NO_USER(11);

    private final int value;

    TIMFriendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    static TIMFriendStatus fromValue(long value) {
        for (TIMFriendStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return TIM_FRIEND_STATUS_UNKNOWN;
    }
}
