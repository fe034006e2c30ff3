/*
 * Sends a grab request for one money id, tagged with the role and game, to the "/game/grabmoney"
 * path. parseResult returns 0 without reading the reply, so nothing from the response is stored or
 * checked here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//收红包
public class GrabMoneyScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public GrabMoneyScene(long roleId, int gameId, String moneyId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/grabmoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        return 0;
    }
}
