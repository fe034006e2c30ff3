/*
 * Sends a user id and the avatars argument, under the key "avatar", to the avatar-delete command;
 * parseResult reads nothing and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteAvatarNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public DeleteAvatarNetScene(String userId,String avatars) {
        params.put("userId", userId);
        params.put("avatar", avatars);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delavatar";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int resultCode, int retCode, String msg, JSONObject responseJson) {
        // Returns 0 whatever the codes or body hold, and no response data is stored.
        return 0;
    }
}
