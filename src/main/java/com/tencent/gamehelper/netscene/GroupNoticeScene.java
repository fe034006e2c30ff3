/*
 * Requests a group's notice from /game/getgroupnotice, using the game, role and group ids.
 * parseResult returns 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupNoticeScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public GroupNoticeScene(int gameId, long roleId, long groupId)
    {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/getgroupnotice";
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
