/*
 * Sends a follow or unfollow request for an official account on behalf of the given user. The
 * follow flag is passed through as an int without checking its value, and parseResult does no work
 * with the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注/取消 关注指定订阅号
 */
public class SetOffAccountFollowScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public SetOffAccountFollowScene(String userId, int accountId, int follow){
        params.put("userId", userId);
        params.put("accountId", accountId);
        params.put("follow", follow);
    }

    @Override
    protected String getCmdPath() {
        return "/user/setoffaccfollow";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
