/*
 * Holds one button definition parsed from a JSON string or JSONObject into public fields, and
 * serializes it with toJsonString. The constructor keeps the exact source text in cachedJson, so
 * toJsonString returns that text and not the current field values. An instance made with the
 * no-argument constructor builds its JSON from the fields on the first call and caches it.
 */
package com.tencent.gamehelper.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  按钮信息
 */
public class ButtonInfo {
	public int buttonId;
	public String name;
	public String icon;
	/**
	 * Read from the JSON key icon2.
	 */
	public String secondIcon;
	public int type;
	public int style;
	public String uri;
	public String backgroundIcon;
    public JSONObject param;
    public JSONArray children;
    public String subCategory;
    public int eventId;
    public int modId;
    public int cache;
    public String folder;
    public String start;
    /**
     * width and height come from the JSON keys w and h and default to 0.
     */
    public int width;
    public int height;
    /**
     * 2: report the click by event and module id only.
     */
    public int reportType;

	/**
	 * Once set, this is returned as is, so later field edits never reach the serialized output.
	 */
	private String cachedJson;

	public ButtonInfo() {
	}
	
	/**
	 * Accepts a String or a JSONObject. Any other type, a null argument or invalid JSON throws
	 * inside the try and is caught, leaving the remaining fields at Java defaults and cachedJson
	 * null.
	 */
	public ButtonInfo(Object object) {

		try {
			JSONObject jsonObject = new JSONObject();
			if (String.class.isInstance(object)) {
				jsonObject = new JSONObject((String) object);
				cachedJson = (String) object;
			} else {
				jsonObject = (JSONObject) object;
				cachedJson = jsonObject.toString();
			}

			// Missing keys give -1 for buttonId, type and style, and an empty string rather than
			// null for the text fields.
			buttonId = jsonObject.optInt("buttonId", -1);
			name = jsonObject.optString("name", "");
			icon = jsonObject.optString("icon", "");
			secondIcon = jsonObject.optString("icon2", "");
			type = jsonObject.optInt("type", -1);
			style = jsonObject.optInt("style", -1);
			uri = jsonObject.optString("uri", "");
			backgroundIcon = jsonObject.optString("backgroundIcon", "");

			// param may arrive as a nested object or as JSON text; either way it is read as a
			// string and re-parsed. A missing key gives an empty string, which fails to parse, so
			// param ends up as an empty object and is never null after this point.
			String jsonString = jsonObject.optString("param");
			try {
				param = new JSONObject(jsonString);
			} catch (Exception e) {
				param = null;
			}

			if (param == null) {
				param = new JSONObject();
			}

            children = jsonObject.optJSONArray("children");
            subCategory = jsonObject.optString("subCategory");
            eventId = jsonObject.optInt("eventId");
            modId = jsonObject.optInt("modId");
            cache = jsonObject.optInt("cache");
            folder = jsonObject.optString("folder");
            start = jsonObject.optString("start");

            width = jsonObject.optInt("w", 0);
            height = jsonObject.optInt("h", 0);
            reportType = jsonObject.optInt("reportType", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String toJsonString() {
		// Built only when nothing is cached, and null text fields are left out. If building
		// throws, null is returned.
		if (cachedJson == null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("buttonId", buttonId);
				if (name != null)
					jsonObject.put("name", name);
				if (icon != null)
					jsonObject.put("icon", icon);
				if (secondIcon != null)
					jsonObject.put("icon2", secondIcon);
				jsonObject.put("type", type);
				jsonObject.put("style", style);
				if (uri != null)
					jsonObject.put("uri", uri);
				if (backgroundIcon != null) {
					jsonObject.put("backgroundIcon", backgroundIcon);
				}
				if (param != null) {
					jsonObject.put("param", param);
				}
                if (children != null) {
                    jsonObject.put("children", children);
                }
                if (subCategory != null) {
                    jsonObject.put("subCategory", subCategory);
                }

                jsonObject.put("eventId", eventId);
                jsonObject.put("modId", modId);
                jsonObject.put("cache", cache);

                if (folder != null) {
                    jsonObject.put("folder", folder);
                }
                if (start != null) {
                    jsonObject.put("start", start);
                }

                jsonObject.put("w", width);
                jsonObject.put("h", height);
                jsonObject.put("reportType", reportType);
				cachedJson = jsonObject.toString();
			} catch (Exception e) {
			}
		}
		return cachedJson;
	}

}
