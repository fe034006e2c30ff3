/*
 * Requests a seat from /game/getseat for a group and role, sending the invite flag and camp with
 * it. All six arguments are always sent, zeros included, and parseResult returns 0 without reading
 * the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SeatScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public SeatScene(int gameId,long groupId,long seatId,long roleId,int isInvite,int camp)
    {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("seatId", seatId);
        params.put("roleId", roleId);
        params.put("isInvite", isInvite);
        params.put("camp", camp);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/getseat";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        return 0;
    }
}
