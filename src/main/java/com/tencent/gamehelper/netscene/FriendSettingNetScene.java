/*
 * Requests a friend's settings by friend user id. The constructor fills the parameter map,
 * getParams returns it and getCmdPath names the endpoint.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取好友的设置信息
 */
public class FriendSettingNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();

    public FriendSettingNetScene(String friendUserId)
    {
        params.put("friendUserId", friendUserId);
    }

    /**
     * The reply is not processed here, and the result is 0 whatever the error codes are.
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
        return "/user/friendsetting";
    }
}
