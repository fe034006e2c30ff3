/*
 * Sends the given user's playing setting for one game, including an isShieldNotice flag passed
 * unchanged. No local state is touched, and parseResult returns 0 whatever the outcome.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置是否在玩某个游戏
 */
public class SetPlayingScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public SetPlayingScene(String userId, int gameId, int isShieldNotice){
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("isShieldNotice", isShieldNotice);
    }

    @Override
    protected String getCmdPath() {
        return "/game/setplaying";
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
