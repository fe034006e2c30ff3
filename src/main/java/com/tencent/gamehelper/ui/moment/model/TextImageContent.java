/*
 * Builds the text-and-image content model: emoji text as in the other content parsers, thumbnail
 * URLs from the JSON array in f_content, the first image's width and height, and the raw f_content
 * string.
 */
package com.tencent.gamehelper.ui.moment.model;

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

public class TextImageContent {

    public int width;
    public int height;

    public CharSequence text;
    public List<String> thumbs = new ArrayList<>();
    /**
     * Set whenever f_content is non-empty, even when it fails to parse as a JSON array.
     */
    public String rawContent;

    public static Object parse(FeedItem feedItem) {
        TextImageContent model = new TextImageContent();

        // text stays null unless f_text is non-empty or f_links holds something other than "[]".
        if (!TextUtils.isEmpty(feedItem.f_text)
                || (!TextUtils.isEmpty(feedItem.f_links) && !feedItem.f_links.equals("[]"))) {
            int emojiWidth = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 23);
            int emojiHeight = emojiWidth;
            CharSequence contentText = EmojiParser.parse(feedItem.f_text, feedItem.f_links, emojiWidth, emojiHeight);
            model.text = contentText;
        }
        // 图集信息
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            JSONArray contentArray = null;
            try {
                contentArray = new JSONArray(feedItem.f_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (contentArray != null && contentArray.length() > 0) {
                model.width = 100;
                model.height = 100;
                int size = contentArray.length();
                // Each element adds its thumb, and only index 0 sets the size. Example:
                // [{thumb:a,width:640,height:480},{thumb:b}] gives thumbs [a, b] with a size of
                // 640 by 480.
                for (int j = 0; j < size; j++) {
                    JSONObject object = contentArray.optJSONObject(j);
                    model.thumbs.add(object.optString("thumb"));
                    if (j == 0) {
                        model.width = object.optInt("width");
                        model.height = object.optInt("height");
                    }
                }
            }
            model.rawContent = feedItem.f_content;
        }
        return model;
    }
}
