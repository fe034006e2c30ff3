package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏战报历史总列表
 */
public class LeagueListScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<>();

    public LeagueListScene(int gameId, int page){
        params.put("gameId", gameId);
        // The caller's page is zero-based and the server's is one-based, so page 0 goes out as 1
        // and page 2 as 3.
        params.put("page", page +1);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getgameeventlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        return 0;
    }
}
