/*
 * Requests the role list of one user from the /game/allrolelist path, sending that user's id as
 * friendUserId. The reply is not read here, and parseResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏角色列表
 */
public class AllRoleListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public AllRoleListScene(String userId) {
        params.put("friendUserId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/allrolelist";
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
