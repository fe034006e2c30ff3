/*
 * Carries an outgoing message's text, an int type and its emoji links.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;

import java.util.List;

public class EmojiMessage
{
    public String text;
    public int type;
    public List<EmojiLink> emojis;
}
