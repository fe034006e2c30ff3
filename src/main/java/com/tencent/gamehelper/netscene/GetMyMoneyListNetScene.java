/*
 * Builds a list request for a role and game with a type and a lastIndex, all four values sent
 * exactly as passed; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMyMoneyListNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetMyMoneyListNetScene(long roleId, int gameId, int type, int lastIndex) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("type", type);
        params.put("lastIndex", lastIndex);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getmymoneylist";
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
