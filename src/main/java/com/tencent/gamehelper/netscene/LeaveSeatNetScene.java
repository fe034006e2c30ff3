/*
 * Sends a request for a role to leave a seat in a group; the reply is not processed.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 离开位置
 */
public class LeaveSeatNetScene extends BaseNetScene{
    /**
     * params is declared below the constructor, but Java runs field initializers before the
     * constructor body, so the map already exists when these puts run.
     */
    public LeaveSeatNetScene(int gameId, long groupId, long roleId, long seatId){
        super();

        params.put("gameId", Integer.valueOf(gameId));
        params.put("groupId", Long.valueOf(groupId));
        params.put("roleId", Long.valueOf(roleId));
        params.put("seatId", Long.valueOf(seatId));
    }

    private Map<String, Object> params = new HashMap<>();

    @Override
    protected String getCmdPath() {
        return "/game/leaveseat";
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
