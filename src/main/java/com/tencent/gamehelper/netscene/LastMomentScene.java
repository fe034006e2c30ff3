/*
 * Requests the last moment of a friend from /moment/getlastmoment for a game and scene. An
 * apiVersion key is included only when it is positive. parseResult returns 0 without reading the
 * response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LastMomentScene extends BaseNetScene
{
    private HashMap<String, Object> params = new HashMap<>();

    public LastMomentScene(int gameId, long friendUserId, int scene, int apiVersion)
    {
        params.put("gameId", gameId);
        params.put("scene", scene);
        params.put("friendUserId", friendUserId);
        // Zero or negative leaves the key out entirely rather than sending 0.
        if (apiVersion > 0)
            params.put("apiVersion", apiVersion);
    }

    public LastMomentScene(int gameId, long friendUserId, int scene)
    {
        // Passes 0, so requests built this way carry no apiVersion.
        this(gameId, friendUserId, scene, 0);
    }

    @Override
    protected String getCmdPath()
    {
        return "/moment/getlastmoment";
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
