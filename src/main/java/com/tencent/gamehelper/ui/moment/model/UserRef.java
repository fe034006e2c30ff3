/*
 * Holds a user reference read from JSON; missing keys become 0 or "", and a null json throws.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONObject;

public class UserRef {

    public long roleId;
    public long userId;
    public String name;
    public int jumpType;

    public UserRef(JSONObject json) {
        roleId = json.optLong("roleId");
        userId = json.optLong("userId");
        name = json.optString("name");
        jumpType = json.optInt("jumpType");
    }
}
