/*
 * Builds an ArticleCard from a FeedItem whose f_content holds a JSON object with title, subTitle,
 * image and link.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.model.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCard {

    public String title;
    public String subTitle;
    public String image;
    public String link;

    public static Object parse(FeedItem feedItem) {
        // Empty or invalid f_content leaves every field null; keys missing from a valid object
        // become empty strings through optString.
        ArticleCard model = new ArticleCard();
        if (!TextUtils.isEmpty(feedItem.f_content)) {
            try {
                JSONObject object = new JSONObject(feedItem.f_content);
                model.title = object.optString("title");
                model.subTitle = object.optString("subTitle");
                model.image = object.optString("image");
                model.link = object.optString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
