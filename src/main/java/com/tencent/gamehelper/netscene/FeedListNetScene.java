/*
 * Carries the parameters for a paged moment feed request: scene, game, role, a starting time and
 * id, a JSON array of moments and a batch size. parseResult does no parsing and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public FeedListNetScene(int scene, int gameId, long roleId, long fromTime, long fromId, JSONArray moments, int num){
        params.put("scene", scene);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("fromTime", fromTime);
        params.put("fromId", fromId);
        // The JSONArray is stored by reference, so later changes to that array show through
        // params.
        params.put("moments", moments);
        params.put("num", num);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/feedlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        return 0;
    }
}
