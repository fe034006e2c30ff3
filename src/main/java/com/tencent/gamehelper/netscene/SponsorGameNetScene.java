/*
 * Sends a request to start a game for a group, carrying the game, group, role and mode ids given
 * to the constructor. The reply is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发起游戏
 */
public class SponsorGameNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * modeId is passed through as a string, unlike the numeric ids.
     */
    public SponsorGameNetScene(int gameId, long groupId, long roleId, String modeId)
    {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", roleId);
        params.put("modeId", modeId);
    }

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
        return "/game/sponsorgame";
    }
}
