package com.tencent;

/**
 * Kinds of message element, in the order of the core's element type numbers.
 */
public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, SNSTips, ProfileTips, Video
}
