/*
 * Holds one or two search result items parsed from JSON, copying each item's fields into flat
 * public fields alongside the raw JSON text and the search keyword. The two-item constructor fills
 * a second set of prefixed fields, so one row can carry a pair of results.
 */
package com.tencent.gamehelper.ui.search;

import org.json.JSONObject;

public class SearchResultBean {
    public String param;
    public String name;
    public String json;
    public int type;
    public String uri;
    public String icon;
    public String isVideo;
    public String time;
    public String desc;
    public String secondJson;
    public String secondParam;
    public String secondName;
    public int secondType;
    public String secondUri;
    public String secondIcon;
    public String secondIsVideo;
    public String secondTime;
    public String secondDesc;
    public String keyword;

    /**
     * Leaves every field, keyword included, at its default when json is null; the second-item
     * fields always stay unset here.
     */
    public SearchResultBean(JSONObject json, String keyword) {
        if (json != null) {
            this.json = json.toString();
            param = json.optString("param");
            name = json.optString("name");
            // optInt yields 0 when "type" is absent or not numeric.
            type = json.optInt("type");
            uri = json.optString("uri");
            icon = json.optString("icon");
            // Reads the "sIsVideo" key and keeps it as a string rather than a boolean.
            isVideo = json.optString("sIsVideo");
            time = json.optString("time");
            desc = json.optString("desc");
            this.keyword = keyword;
        }
    }

    public SearchResultBean(JSONObject json, JSONObject secondJson, String keyword) {
        if (json != null) {
            this.json = json.toString();
            param = json.optString("param");
            name = json.optString("name");
            type = json.optInt("type");
            uri = json.optString("uri");
            icon = json.optString("icon");
            isVideo = json.optString("sIsVideo");
            time = json.optString("time");
            desc = json.optString("desc");
        }
        // Each item is parsed on its own, so either object may be null while the other is still
        // filled.
        if (secondJson != null) {
            this.secondJson = secondJson.toString();
            this.secondParam = secondJson.optString("param");
            this.secondName = secondJson.optString("name");
            this.secondType = secondJson.optInt("type");
            this.secondUri = secondJson.optString("uri");
            this.secondIcon = secondJson.optString("icon");
            this.secondIsVideo = secondJson.optString("sIsVideo");
            this.secondTime = secondJson.optString("time");
            this.secondDesc = secondJson.optString("desc");
        }
        // Unlike the single-item constructor, keyword is set even when both objects are null.
        this.keyword = keyword;
    }
}
