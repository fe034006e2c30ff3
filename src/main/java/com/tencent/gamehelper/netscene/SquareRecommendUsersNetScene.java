/*
 * Requests the recommended-user list for one game. gameId is the only parameter, and parseResult
 * ignores the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SquareRecommendUsersNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();

    public SquareRecommendUsersNetScene(int gameId)
    {
        params.put("gameId", gameId);
    }

    /**
     * Returns 0 without inspecting the codes.
     */
    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String rsp, JSONObject jsonRsp)
    {
        return 0;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected String getCmdPath()
    {
        return "/moment/squarerecousers";
    }
}
