/*
 * Sends the current user's support for a team, identified by eId, mId and teamId within a game, to
 * the supportmatchteam path. parseResult ignores the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点赞队伍
 */

public class SupportMatchTeamScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SupportMatchTeamScene(int gameId, String eId, String mId, String teamId) {
        // userId comes from ViewUtils, not from the account manager.
        params.put("userId", ViewUtils.getCurrentUserId());
        params.put("gameId", gameId);
        params.put("eId", eId);
        params.put("mId", mId);
        params.put("teamId", teamId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/supportmatchteam";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errCode, String msg, JSONObject retObject) {
        return 0;
    }
}
