package com.tencent.common.log;

/**
 * Lowest level that TLog prints; ALL prints everything, OFF nothing.
 */
public enum Level {
    ALL(0),
    VERBOSE(1),
    DEBUG(2),
    INFO(3),
    WARN(4),
    ERROR(5),
    FILE(6),
    OFF(7);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
