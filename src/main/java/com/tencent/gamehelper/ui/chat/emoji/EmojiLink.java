package com.tencent.gamehelper.ui.chat.emoji;

/**
 * One entry of a message's emoji links, sent as the JSON array [type, start, length, data(, extra)].
 * Types met in the code: 1 emoji (data is its fileName, the text holds the "em" placeholder),
 * 2 shared item, 5 @-mentioned role (data is a JSON object with roleId and roleName),
 * 7 image (data is the image JSON), 8 battle or other card.
 * start is the UTF-8 byte offset of the placeholder in the text, length its byte length.
 */
public class EmojiLink {
    public int type;
    public int start;
    public int length;
    public String data;
    public String extra;

    public EmojiLink(int type, int start, int length, String data) {
        this.type = type;
        this.start = start;
        this.length = length;
        this.data = data;
    }

    public EmojiLink(EmojiLink other) {
        this(other.type, other.start, other.length, other.data);
        this.extra = other.extra;
    }
}
