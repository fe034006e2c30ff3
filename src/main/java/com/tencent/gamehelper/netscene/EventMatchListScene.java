/*
 * Requests a page of event matches from /game/geteventmatchlist, always sending apiVersion 2.
 * parseResult returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventMatchListScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public EventMatchListScene(int gameId, int eId, int page)
    {
        params.put("gameId", gameId);
        params.put("eId", eId);
        // Non-negative pages shift from zero-based to one-based (0 becomes 1), while negative
        // values such as -1 are sent unchanged.
        if (page >= 0) {
            params.put("page", page + 1);
        } else{
            params.put("page", page);
        }
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/geteventmatchlist";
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
