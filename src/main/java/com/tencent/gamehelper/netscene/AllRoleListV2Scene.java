/*
 * Builds a role-list request for /game/allrolelistv2 that carries a user id as friendUserId.
 * parseResult ignores the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏角色列表
 */
public class AllRoleListV2Scene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public AllRoleListV2Scene(String userId) {
        params.put("friendUserId", userId);
    }

    /**
     * Adds gameId next to the user id; the one-argument constructor leaves the gameId key out of
     * the map entirely.
     */
    public AllRoleListV2Scene(String userId, int gameId) {
        params.put("friendUserId", userId);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/allrolelistv2";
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
