/*
 * Holds one comment on a moment, covering its author, the user it replies to, its text, time and
 * links. The JSON constructor and toJson use the same keys, so a comment can be stored and read
 * back.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInfo {

    public long commentId;
    public long roleId;
    public long userId;
    public String name;
    /**
     * Maps to the JSON key "v"; replyVBadge maps to "replyV".
     */
    public String vBadge;
    public String color;
    public String userLevel;
    public int jumpType;
    public long replyRoleId;
    public long replyUserId;
    public String replyName;
    public String replyVBadge;
    public String replyColor;
    public String replyUserLevel;
    public int replyJumpType;
    public String text;
    public long time;
    public String links;

    /**
     * Leaves every field at its default for callers that fill fields directly.
     */
    public CommentInfo() {

    }

    /**
     * Missing keys give 0 for numbers and "" for strings through the opt methods; a null json
     * throws on the first call.
     */
    public CommentInfo(JSONObject json) {
        commentId = json.optLong("commentId");
        roleId = json.optLong("roleId");
        userId = json.optLong("userId");
        name = json.optString("name");
        vBadge = json.optString("v");
        color = json.optString("color");
        userLevel = json.optString("userLevel");
        jumpType = json.optInt("jumpType");
        replyRoleId = json.optLong("replyRoleId");
        replyUserId = json.optLong("replyUserId");
        replyName = json.optString("replyName");
        replyVBadge = json.optString("replyV");
        replyColor = json.optString("replyColor");
        replyUserLevel = json.optString("replyUserLevel");
        replyJumpType = json.optInt("replyJumpType");
        text = json.optString("text");
        time = json.optLong("time");
        links = json.optString("links");
    }

    public JSONObject toJson() {
        // A null string field is not written, because org.json's put with a null value removes the
        // key, so it reads back as "" through the JSON constructor.
        JSONObject json = new JSONObject();
        try {
            json.put("commentId", commentId);
            json.put("roleId", roleId);
            json.put("userId", userId);
            json.put("name", name);
            json.put("v", vBadge);
            json.put("color", color);
            json.put("userLevel", userLevel);
            json.put("jumpType", jumpType);
            json.put("replyRoleId", replyRoleId);
            json.put("replyUserId", replyUserId);
            json.put("replyName", replyName);
            json.put("replyV", replyVBadge);
            json.put("replyColor", replyColor);
            json.put("replyUserLevel", replyUserLevel);
            json.put("replyJumpType", replyJumpType);
            json.put("text", text);
            json.put("time", time);
            json.put("links", links);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
