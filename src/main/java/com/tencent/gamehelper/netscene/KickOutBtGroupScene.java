/*
 * Asks "/game/kickoutbtgroup" to remove kickRoleId from a group on behalf of roleId within a game.
 * The tbGroupId argument is sent under "groupId". parseResult returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//踢出坦白群
public class KickOutBtGroupScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public KickOutBtGroupScene(int gameId, long tbGroupId, long roleId, long kickRoleId) {
        params.put("gameId", gameId);
        params.put("groupId", tbGroupId);
        params.put("roleId", roleId);
        params.put("kickRoleId", kickRoleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/kickoutbtgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        return 0;
    }
}
