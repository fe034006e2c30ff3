/*
 * Sends a request to join a game group with a given role; parseResult returns 0 and does not
 * inspect the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoinGameNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public JoinGameNetScene(int gameId, long groupId, long roleId){
        super();

        // Explicit boxing keeps the param types equal to the argument types: gameId becomes an
        // Integer, and groupId and roleId become Longs.
        params.put("gameId", Integer.valueOf(gameId));
        params.put("groupId", Long.valueOf(groupId));
        params.put("roleId", Long.valueOf(roleId));
    }

    @Override
    protected String getCmdPath() {
        return "/game/joingame";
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
