package com.tencent;

/**
 * Kinds of group system notice, by the core's subtype numbers.
 */
public enum TIMGroupSystemElemType {
    INVALID(0),
    TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE(1),
    TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE(2),
    TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE(3),
    TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE(4),
    TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE(7);

    private final int value;

    TIMGroupSystemElemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    static TIMGroupSystemElemType fromValue(long value) {
        for (TIMGroupSystemElemType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return INVALID;
    }
}
