/*
 * Requests the last feed for a user in a game and scene from /moment/getlastfeed. All three values
 * are always sent, and parseResult returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LastFeedScene extends BaseNetScene
{
    private HashMap<String, Object> params = new HashMap<>();

    public LastFeedScene(int gameId, long userId, int scene)
    {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("scene", scene);
    }

    @Override
    protected String getCmdPath()
    {
        return "/moment/getlastfeed";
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
