package com.tencent;

/**
 * Kinds of conversation: one-to-one, group, or the system's notices.
 */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
