/*
 * Builds a request for the receivers of one money entry for a role and game, with lastIndex passed
 * through as given; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMoneyReceiverListNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetMoneyReceiverListNetScene(long roleId, int gameId, String moneyId, int lastIndex) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
        params.put("lastIndex", lastIndex);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getmoneyreceiverlist";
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
