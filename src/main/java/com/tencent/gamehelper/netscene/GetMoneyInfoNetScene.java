/*
 * Builds a request for the details of one money entry, identified by its string id, for the given
 * role and game; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMoneyInfoNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetMoneyInfoNetScene(long roleId, int gameId, String moneyId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getmoneyinfo";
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
