package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PointInfoListScene extends BaseNetScene
{
    Map<String, Object> params = new HashMap<>();

    public PointInfoListScene(int gameId, int eId)
    {
        params.put("gameId", gameId);
        params.put("eId", eId);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/getpointinfolist";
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
