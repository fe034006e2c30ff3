/*
 * Sends a /moment/sign request with the user id, game id, type and path list exactly as given.
 * parseResult returns 0 and ignores the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomentSignScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public MomentSignScene(String userId, int gameId, int type, String paths){
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("type", type);
        // All paths travel as one string under "pathList"; any joining is done by the caller.
        params.put("pathList", paths);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/sign";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data) {
        return 0;
    }
}
