/*
 * Builds a summary card from a FeedItem, with the title taken from f_text and summary, icon and
 * button from the JSON object in f_content.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.model.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryCard {

    public String title;
    public String summary;
    public String icon;
    public String button;

    public static Object parse(FeedItem feedItem) {
        SummaryCard model = new SummaryCard();
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            try {
                JSONObject object = new JSONObject(feedItem.f_content);
                // The title is set only after f_content parses, so empty or invalid content leaves
                // every field null, title included.
                model.title = feedItem.f_text;
                model.summary = object.optString("summary");
                model.icon = object.optString("icon");
                model.button = object.optString("button");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
