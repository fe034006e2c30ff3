/*
 * Holds a text snippet with links, name and icon read from JSON, plus style fields that fromJson
 * leaves at their defaults.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONObject;

public class TaggedText {

    public String text;
    public String links;
    public String name;
    public String icon;

    public int textSize;
    public int textStyle;
    public String textColor;
    public int maxLines;

    public static TaggedText fromJson(JSONObject json) {
        TaggedText text = new TaggedText();
        // A null json gives an instance whose strings are all null; missing keys give "".
        if (json == null) {
            return text;
        }
        text.text = json.optString("text");
        text.links = json.optString("links");
        text.name = json.optString("name");
        text.icon = json.optString("icon");
        return text;
    }
}
