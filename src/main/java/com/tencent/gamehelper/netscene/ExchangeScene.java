/*
 * Asks the server to retry an exchange for one order of a role in a game.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExchangeScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ExchangeScene(int gameId, long roleId, String orderId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("orderId", orderId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/retryexchange";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        // Unlike the scenes here that always return 0, the server's errCode is passed through
        // unchanged, so a caller can tell success (0) from failure.
        return errCode;
    }
}
