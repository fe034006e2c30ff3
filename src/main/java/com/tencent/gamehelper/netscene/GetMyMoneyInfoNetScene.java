/*
 * Builds a request carrying only a game id, with no role or account fields added; parseResult
 * ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMyMoneyInfoNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetMyMoneyInfoNetScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getmymoneyinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        return 0;
    }
}
