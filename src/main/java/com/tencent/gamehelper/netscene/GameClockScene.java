/*
 * Requests a user's game clock data from /game/getgameclock with the user id as the only
 * parameter. The reply is not parsed here, and parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameClockScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    public GameClockScene(long userId) {
        params.put("userId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getgameclock";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
