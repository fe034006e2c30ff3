package com.tencent;

/**
 * Who may add the user as a friend: anyone, those the user confirms, or no one.
 */
public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY("AllowType_Type_AllowAny"),
    TIM_FRIEND_NEED_CONFIRM("AllowType_Type_NeedConfirm"),
    TIM_FRIEND_DENY_ANY("AllowType_Type_DenyAny");

    private final String type;

    TIMFriendAllowType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
