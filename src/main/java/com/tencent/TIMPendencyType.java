package com.tencent;

/**
 * Which friend requests to list: those that came in, those sent out, or both.
 */
public enum TIMPendencyType {
    TIM_PENDENCY_BOTH(0), TIM_PENDENCY_COME_IN(1), TIM_PENDENCY_SEND_OUT(2);

    private final int value;

    TIMPendencyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    static TIMPendencyType fromValue(long value) {
        for (TIMPendencyType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return TIM_PENDENCY_BOTH;
    }
}
