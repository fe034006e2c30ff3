/*
 * Builds a request for the money configuration of a role in a game from the two ids given, sent
 * unchanged; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMoneyConfigNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetMoneyConfigNetScene(long roleId, int gameId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getmoneyconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc,
                              JSONObject data) {
        return 0;
    }
}
