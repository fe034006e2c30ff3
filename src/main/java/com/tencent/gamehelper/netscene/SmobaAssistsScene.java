/*
 * Requests assist data for a user in a game from /play/getsmobaassists, sending the game id and
 * the user id. parseResult does nothing with the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaAssistsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    public SmobaAssistsScene(int gameId, String userId) {
        params.put("gameId", gameId);
        params.put("userId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/play/getsmobaassists";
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
