/*
 * Requests a page of match records for a role from /play/getnzmatchlist, paging by lastEventTime.
 * A friend id is added only when it is positive. parseResult returns 0 without reading the
 * response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NzMatchListScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();
    public static int pageSize = 10;

    public NzMatchListScene(long roleId, int lastEventTime,long friendUserId)
    {
        params.put("roleId", roleId);
        params.put("lastEventTime", lastEventTime);
        // A friendUserId of 0 or less leaves the key out, so the request is for the role alone.
        if (friendUserId > 0)
        {
            params.put("friendUserId",friendUserId);
        }
    }

    @Override
    protected String getCmdPath()
    {
        return "/play/getnzmatchlist";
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
