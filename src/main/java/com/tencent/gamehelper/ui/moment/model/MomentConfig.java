/*
 * Reads moment paging and limit settings from a JSON string stored in GlobalPreferences under
 * moment_config_params, parsing it again on every getter call.
 */
package com.tencent.gamehelper.ui.moment.model;

import com.tencent.gamehelper.global.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentConfig {

    public static int getMomentPageNum() {
        // The default is used only when the stored string fails to parse; a parsed object without
        // the key gives 0 from optInt instead.
        JSONObject json = loadConfigJson();
        if (json != null) {
            return json.optInt("mPageNum");
        }
        return 10;
    }

    public static int getCommentPageNum() {
        JSONObject json = loadConfigJson();
        if (json != null) {
            return json.optInt("cPageNum");
        }
        return 20;
    }

    public static int getDislikeNum() {
        JSONObject json = loadConfigJson();
        if (json != null) {
            return json.optInt("disLikeNum");
        }
        return 10;
    }

    public static int getDisCommentNum() {
        JSONObject json = loadConfigJson();
        if (json != null) {
            return json.optInt("disComNum");
        }
        return 10;
    }

    public static int getRecommendFlag() {
        JSONObject json = loadConfigJson();
        if (json != null) {
            // Here the default is 0 either way, since optInt gets 0 as its fallback.
            return json.optInt("isRecV", 0);
        }
        return 0;
    }

    private static JSONObject loadConfigJson() {
        JSONObject json = null;
        // Any exception from parsing, including one from a missing string, is caught and yields
        // null.
        String jsonStr = GlobalPreferences.getInstance().getString("moment_config_params");
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
