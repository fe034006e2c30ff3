/*
 * Sends the answer to a friend request, identified by its request id, proposer and respondent
 * roles and game, with the chosen result value; the reply is ignored and parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送申请添加好友的回应
 */
public class SendResponseFriendScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * All five values go into the map unchanged and in boxed form; nothing is checked here.
     */
    public SendResponseFriendScene(int gameId, long proposerRoleId, long respondentRoleId, long requestId, int result) {
        params.put("gameId", gameId);
        params.put("proposerRoleId", proposerRoleId);
        params.put("respondentRoleId", respondentRoleId);
        params.put("requestId", requestId);
        params.put("result", result);
    }

    @Override
    protected String getCmdPath() {
        return "/game/sendresponsefriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, final String errorMsg, JSONObject dataObject) {

        return 0;
    }
}
