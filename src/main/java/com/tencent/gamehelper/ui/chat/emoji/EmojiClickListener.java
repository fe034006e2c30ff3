package com.tencent.gamehelper.ui.chat.emoji;

/**
 * Told of every cell clicked on an emoji page, including the page fillers and the delete cell.
 */
public interface EmojiClickListener {
    void onEmojiClick(EmojiInfo emoji);
}
