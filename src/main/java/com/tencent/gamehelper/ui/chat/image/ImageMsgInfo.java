/*
 * Image message data parsed from JSON, with a helper that builds the JSON for a local image.
 */
package com.tencent.gamehelper.ui.chat.image;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsgInfo {
    public String thumb;
    public String origin;
    public int width;
    public int height;
    public String picType;
    public String local;
    public String json;
    public double scale;

    /**
     * Missing keys fall back to org.json defaults: empty strings, 0 for the sizes and NaN for
     * scale; json keeps the whole source text. A null object leaves every field at its Java
     * default.
     */
    public ImageMsgInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.origin = jsonObject.optString("origin");
            this.thumb = jsonObject.optString("thumb");
            this.local = jsonObject.optString("local");
            this.width = jsonObject.optInt("width");
            this.height = jsonObject.optInt("height");
            this.scale = jsonObject.optDouble("scale");
            this.picType = jsonObject.optString("picType");
            json = jsonObject.toString();
        }
    }

    /**
     * Writes only local, width, height and scale, so parsing the result leaves origin, thumb and
     * picType empty.
     */
    public static JSONObject createImageJson(String path, int width, int height, float scale) {
        JSONObject data = new JSONObject();
        try {
            data.put("local", path);
            data.put("width", width);
            data.put("height", height);
            data.put("scale", scale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
