/*
 * Requests the role money of a game from /game/getrolemoney.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoleMoneyScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    public RoleMoneyScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getrolemoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data) {
        // Returns the server's result code rather than 0, so a failure code reaches whatever calls
        // parseResult.
        return result;
    }
}
