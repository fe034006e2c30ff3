/*
 * Holds one search result entry parsed from a JSON object, tagged with the category it was listed
 * under; the adapter picks the row type from that category and reads name, icon, desc and param to
 * draw and open group rows. optString fills missing keys with empty strings and optInt gives 0,
 * while a null object leaves every field unset.
 */
package com.tencent.gamehelper.ui.search;

import org.json.JSONObject;

public class SearchResultContentBean {
    public String name;
    public String uri;
    public String desc;
    public String iconUrl;
    public String isVideo;
    public String time;
    public String category;
    public String param;
    public int type;

    public SearchResultContentBean() {

    }

    public SearchResultContentBean(final JSONObject object, final String category) {
        if (object == null) {
            return;
        }
        param = object.optString("param");
        name = object.optString("name");
        type = object.optInt("type");
        uri = object.optString("uri");
        iconUrl = object.optString("icon");
        isVideo = object.optString("sIsVideo");
        time = object.optString("time");
        desc = object.optString("desc");
        this.category = category;
    }

    @Override
    public String toString() {
        return "SearchResultContentBean{" +
                ", param='" + param + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", uri='" + uri + '\'' +
                ", icon='" + iconUrl + '\'' +
                ", isvideo='" + isVideo + '\'' +
                ", time='" + time + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
