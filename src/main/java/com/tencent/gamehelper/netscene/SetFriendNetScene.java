/*
 * Sends the shield and mute values for one friend. The constructor fills the parameter map,
 * getParams returns it and getCmdPath names the endpoint.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置好友的屏蔽和静音
 */
public class SetFriendNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();

    public SetFriendNetScene(String friendUserId, int shield, int mute)
    {
        params.put("friendUserId", friendUserId);
        params.put("shield", shield);
        params.put("mute", mute);
    }

    /**
     * The reply is not examined; the result is 0 regardless of the error codes.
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
        return "/user/setfriend";
    }
}
