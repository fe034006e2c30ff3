package com.tencent.gamehelper.entity;

/**
 * Plain holder; every field starts at its default, empty text is null and the time is zero.
 */
public class MiscInfo {
    public String text;
    public long timestamp;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public boolean extraFlag;
    // Row flags of the chat room list. The list screen sets flagB (room list shown), flagD (gap
    // between categories) and flagE (line between rooms); the adapter reads showAll, isDivider
    // and isRecommendDivider.
    public boolean flagB;
    public boolean flagD;
    public boolean flagE;
    public boolean showAll;
    public boolean isDivider;
    public boolean isRecommendDivider;
}
