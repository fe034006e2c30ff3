/*
 * Builds the text-only content model for a FeedItem by running f_text and f_links through
 * EmojiParser with emoji sized at 23dp.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;

public class TextContent {

    public CharSequence text;

    public static Object parse(FeedItem feedItem) {
        TextContent model = new TextContent();

        // text stays null only when f_text is empty and f_links is empty or exactly "[]"; links
        // alone are enough to run the parser.
        if (!TextUtils.isEmpty(feedItem.f_text)
                || (!TextUtils.isEmpty(feedItem.f_links) && !feedItem.f_links.equals("[]"))) {
            Context context = PushManager.getInstance().getContext();
            int emojiWidth = DisplayUtils.dipToPx(context, 23);
            int emojiHeight = emojiWidth;
            CharSequence contentText = EmojiParser.parse(feedItem.f_text, feedItem.f_links, emojiWidth, emojiHeight);
            model.text = contentText;
        }
        return model;
    }
}
