/*
 * Requests a user's moments. Every constructor argument is copied into the parameter map under its
 * own name, and the reply is left unparsed.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取用户的动态
 */
public class UserMomentsNetScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Takes eight values with no checks; zero or null values go into the map as given.
     */
    public UserMomentsNetScene(int scene,int gameId, long friendUserId, long roleId,long fromTime, long fromId, JSONArray moments,int num)
    {
        params.put("scene", scene);
        params.put("gameId", gameId);
        params.put("friendUserId", friendUserId);
        params.put("roleId", roleId);
        params.put("fromTime", fromTime);
        params.put("fromId", fromId);
        params.put("moments", moments);
        params.put("num", num);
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
        return "/moment/usermoments";
    }
}
