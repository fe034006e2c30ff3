/*
 * Requests live-group info for one group id from /game/getlivegroupinfo. parseResult returns 0
 * without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveGroupInfoScene extends BaseNetScene
{
    Map<String, Object> params = new HashMap<>();

    public LiveGroupInfoScene(long groupId)
    {
        params.put("groupId", groupId);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/getlivegroupinfo";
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
