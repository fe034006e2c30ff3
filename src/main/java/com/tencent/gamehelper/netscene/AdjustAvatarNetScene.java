/*
 * Sends a user id and an avatars string to the avatar-adjust command; the response is ignored, and
 * parseResult reports 0 whatever codes or body the server returns.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdjustAvatarNetScene extends BaseNetScene {
    /**
     * Filled once in the constructor and returned as-is by getParams.
     */
    private Map<String, Object> params = new HashMap<>();

    public AdjustAvatarNetScene(String userId,String avatars) {
        params.put("userId", userId);
        params.put("avatars", avatars);
    }

    @Override
    protected String getCmdPath() {
        return "/user/adjustavatar";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int resultCode, int retCode, String msg, JSONObject responseJson) {
        return 0;
    }
}
