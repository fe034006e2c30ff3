/*
 * Sends a teammate replacement for one seat of a group, carrying the game, group, role, seat and
 * replacement role ids; the response is not read and parseResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 替换队友
 */
public class ReplaceTeammateNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ReplaceTeammateNetScene(int gameId, long groupId, long roleId, long seatId, long replaceRoleId) {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        params.put("seatId", seatId);
        // All five ids go into the map once at construction and are sent unchanged.
        params.put("replaceRoleId", replaceRoleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/replaceteammate";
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
