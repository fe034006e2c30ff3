/*
 * Builds the video content model for a FeedItem. The caption is emoji text as in the other content
 * parsers, and the first element of the f_content JSON array supplies the size, orientation and
 * thumbnail plus a VideoItem with vid, rotation, playback flags and play URL.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.video.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoContent {

    public int width;
    public int height;
    public int orientation;

    public CharSequence text;
    public String thumbUrl;

    public VideoItem videoInfo;

    public static Object parse(FeedItem feedItem) {
        VideoContent model = new VideoContent();
        // videoInfo is always non-null, even when f_content is empty or invalid, and then keeps
        // its default fields.
        model.videoInfo = new VideoItem();

        if (!TextUtils.isEmpty(feedItem.f_text)
                || (!TextUtils.isEmpty(feedItem.f_links) && !feedItem.f_links.equals("[]"))) {
            Context context = PushManager.getInstance().getContext();
            int emojiWidth = DisplayUtils.dipToPx(context, 23);
            int emojiHeight = emojiWidth;
            CharSequence contentText = EmojiParser.parse(feedItem.f_text, feedItem.f_links, emojiWidth, emojiHeight);
            model.text = contentText;
        }
        // 视频信息
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            JSONArray contentArray = null;
            try {
                contentArray = new JSONArray(feedItem.f_content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first element is read; any further elements are ignored.
            if (contentArray != null && contentArray.length() > 0) {
                JSONObject object = contentArray.optJSONObject(0);
                if (object != null) {
                    model.orientation = object.optInt("orientation");
                    model.width = object.optInt("width");
                    model.height = object.optInt("height");
                    model.thumbUrl = object.optString("thumb");
                    model.videoInfo.vid = object.optString("vid");
                    // Rotation comes from orientation; for example, orientation 1 gives 90
                    // degrees.
                    model.videoInfo.rotation = toDegrees(model.orientation);
                    // isUpdate is true only when sIsUpdate is exactly 1; isUrl stores the same
                    // test as the int 1 or 0.
                    model.videoInfo.isUpdate = object.optInt("sIsUpdate") == 1;
                    model.videoInfo.isUrl = object.optInt("sIsUrl") == 1 ? 1 : 0;
                    model.videoInfo.playUrl = object.optString("playUrl");
                }
            }
        }
        return model;
    }

    /**
     * Treats orientation as a count of quarter turns, so 3 becomes 270.
     */
    private static int toDegrees(int orientation) {
        return orientation * 90;
    }
}
