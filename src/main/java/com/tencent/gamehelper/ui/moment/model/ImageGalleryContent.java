/*
 * Turns a FeedItem into gallery data: emoji-rendered caption text, parallel lists of thumbnail and
 * original image URLs, and the width and height of the first image.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryContent {

    /**
     * Set from the first image; both stay 0 when f_content yields no images.
     */
    public int width;
    public int height;

    public CharSequence text;
    /**
     * thumbs and originals are filled in the same loop, so index i in both refers to the same
     * image.
     */
    public List<String> thumbs = new ArrayList<>();
    public List<String> originals = new ArrayList<>();

    public static Object parse(FeedItem feedItem) {
        ImageGalleryContent model = new ImageGalleryContent();

        // text stays null unless f_text is non-empty or f_links holds something other than "[]".
        if (!TextUtils.isEmpty(feedItem.f_text)
                || (!TextUtils.isEmpty(feedItem.f_links) && !feedItem.f_links.equals("[]"))) {
            Context context = PushManager.getInstance().getContext();
            // Emoji are drawn at 23dp, converted to pixels with the application context held by
            // PushManager.
            int emojiWidth = DisplayUtils.dipToPx(context, 23);
            int emojiHeight = emojiWidth;
            CharSequence contentText = EmojiParser.parse(feedItem.f_text, feedItem.f_links, emojiWidth, emojiHeight);
            model.text = contentText;
        }
        // 图集信息
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            JSONArray contentArray = null;
            try {
                // Invalid JSON leaves contentArray null, so both lists stay empty.
                contentArray = new JSONArray(feedItem.f_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (contentArray != null && contentArray.length() > 0) {
                model.width = 100;
                model.height = 100;
                int size = contentArray.length();
                for (int j = 0; j < size; j++) {
                    JSONObject object = contentArray.optJSONObject(j);
                    model.thumbs.add(object.optString("thumb"));
                    model.originals.add(object.optString("original"));
                    // Only index 0 supplies the size; a missing width or height reads as 0.
                    if (j == 0) {
                        model.width = object.optInt("width");
                        model.height = object.optInt("height");
                    }
                }
            }
        }
        return model;
    }
}
