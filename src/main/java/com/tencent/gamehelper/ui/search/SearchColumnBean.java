/*
 * Holds one search result column parsed from a JSON object: its name, type, hint and whether more
 * entries exist.
 */
package com.tencent.gamehelper.ui.search;

import org.json.JSONObject;

public class SearchColumnBean {
    public String name;
    public String type;
    public String hint;
    public boolean hasMore;

    public SearchColumnBean(){}

    public SearchColumnBean(JSONObject json) {
        if (json != null) {
            this.name = json.optString("name");
            this.type = json.optString("type");
            this.hint = json.optString("hint");
            // Only an explicit "0" clears hasMore; a missing "more" key reads as an empty string
            // and so counts as true.
            if ("0".equals(json.optString("more"))){
                this.hasMore = false;
            }else{
                this.hasMore = true;
            }
        }
    }

    @Override
    public String toString() {
        return "SearchColumnBean{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", hasmore=" + hasMore +
                '}';
    }
}
