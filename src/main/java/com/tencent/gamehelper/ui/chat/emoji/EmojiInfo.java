/*
 * Plain holder for one emoji's names, drawable file name and resource id.
 */
package com.tencent.gamehelper.ui.chat.emoji;

public class EmojiInfo {
    // 表情名称
    public String name;

    // 表情显示名称
    public String showName;

    // 表情图片名称
    public String fileName;

    // 图片id
    public int resId;
}
