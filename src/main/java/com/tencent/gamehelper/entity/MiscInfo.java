/*
 * A plain data holder: text, a long timestamp and three independent flags.
 */
package com.tencent.gamehelper.entity;

public class MiscInfo {
    public String text;
    public long timestamp;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public boolean extraFlag;
}
