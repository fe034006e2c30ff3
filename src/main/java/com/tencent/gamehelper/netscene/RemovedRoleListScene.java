/*
 * Requests the removed roles of one game, sending only gameId; parseResult reads nothing from the
 * response, writes nothing to storage and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemovedRoleListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public RemovedRoleListScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/removedroles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        return 0;
    }
}
