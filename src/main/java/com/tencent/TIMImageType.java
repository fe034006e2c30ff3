package com.tencent;

/**
 * Sizes an image of an image element comes in.
 */
public enum TIMImageType {
    Original, Thumb, Large
}
