package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取对局状态
 */
public class BattleStateScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    /**
     * gameId is always 20001 here; only battleId comes from the caller.
     */
    public BattleStateScene(String battleId) {
        params.put("gameId", 20001);
        params.put("battleId", battleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getbattlestate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    /**
     * The response is not read: the result is 0 whatever the server returns.
     */
    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {

        return 0;
    }

}
