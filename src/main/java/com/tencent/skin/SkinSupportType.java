/*
 * Kinds of view property a skin target can restyle.
 */
package com.tencent.skin;

public enum SkinSupportType {
    Background,
    Src,
    Text,
    TextColor,
    TextDrawable,
    Button,
    TextDrawableLeft,
    TextDrawableRight,
    TextDrawableTop,
    TextDrawableBottom
}
