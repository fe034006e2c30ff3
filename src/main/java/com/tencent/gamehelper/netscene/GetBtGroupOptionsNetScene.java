/*
 * Builds a request for a group's options from the given game, role and group ids, passed through
 * unchanged; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetBtGroupOptionsNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetBtGroupOptionsNetScene(int gameId, long roleId, long groupId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getbtgroupoptions";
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
