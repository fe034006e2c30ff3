/*
 * Requests one of two user lists for a friend's userId in a game, passing lastIndex and gameId as
 * given; the type chosen at construction picks the command, and parseResult ignores the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BeFriendsScene extends BaseNetScene {
    private Map<String, Object> params;
    private int type = 0;
    public BeFriendsScene(int lastIndex, long userId, int gameId, int type) {
        params = new HashMap<String, Object>();
        params.put("lastIndex", lastIndex);
        params.put("friendUserId", userId);
        params.put("gameId", gameId);
        this.type = type;
    }

    @Override
    protected String getCmdPath() {
        // Only type 1 selects "/user/getbevisits"; 0 or any other value falls back to
        // "/user/getbefriends", with identical parameters.
        return type == 1 ? "/user/getbevisits" : "/user/getbefriends";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        return 0;
    }

}
