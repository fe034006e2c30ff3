/*
 * Requests one page of elimination info for a game and event id from /game/geteliminationinfolist.
 * parseResult returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EliminationInfoListScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public EliminationInfoListScene(int gameId, int eId, int page)
    {
        params.put("gameId", gameId);
        params.put("eId", eId);
        // The caller's page is zero-based, and the server receives it one-based: page 0 is sent as
        // 1.
        params.put("page", page + 1);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/geteliminationinfolist";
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
