/*
 * Requests a role's attainment list from /play/getsmobaattainmentlist for a given game and user,
 * starting from fromTime. The reply is not handled here, and parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaAttainmentListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    public SmobaAttainmentListScene(int gameId, String userId, long roleId, long fromTime) {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("roleId", roleId);
        // fromTime is sent as given; no unit or range check is done here.
        params.put("fromTime", fromTime);
    }

    @Override
    protected String getCmdPath() {
        return "/play/getsmobaattainmentlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
