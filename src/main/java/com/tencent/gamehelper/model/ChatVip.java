/*
 * Holds one chat user's display data; parseJson returns null for null input, otherwise fills every
 * field from the like-named key, those read with opt* becoming 0 or "" when missing.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class ChatVip {
    public long userId;
    public long roleId;
    public String avatar;
    public int sex;
    public String border;
    public int vest;
    public int jumpType;

    public static ChatVip parseJson(JSONObject json){
        if(json == null)
            return null;
        ChatVip vip = new ChatVip();
        vip.sex = json.optInt("sex");
        vip.avatar = json.optString("avatar");
        vip.roleId = StringUtils.getJsonLong(json,"roleId");
        vip.border = json.optString("border");
        vip.userId = json.optLong("userId");
        vip.vest = json.optInt("vest");
        vip.jumpType = json.optInt("jumpType");
        return vip;
    }
}
