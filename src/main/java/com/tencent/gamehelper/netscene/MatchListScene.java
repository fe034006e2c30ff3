/*
 * Requests a match list from /play/getmatchlist. It pages by lastTime and always sends option and
 * apiVersion. The role and friend ids are added only when positive, and parseResult returns 0
 * without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MatchListScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<>();

    public MatchListScene(int gameId, long roleId, int lastTime, int option, int apiVersion)
    {
        params.put("gameId", gameId);
        // A roleId of 0 or less omits the key instead of sending it.
        if (roleId > 0)
        {
            params.put("roleId", roleId);
        }
        params.put("lastTime", lastTime);
        params.put("option", option);
        params.put("apiVersion", apiVersion);
    }


    public MatchListScene(int gameId, long roleId, long friendUserId, int lastTime, int option, int apiVersion)
    {
        // Builds the shared parameters first, then adds friendUserId only when it is positive.
        // Passing 0 gives the same request as the five-argument constructor.
        this(gameId,roleId,lastTime,option,apiVersion);

        if (friendUserId > 0)
        {
            params.put("friendUserId", friendUserId);
        }
    }


    @Override
    protected String getCmdPath()
    {
        return "/play/getmatchlist";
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
