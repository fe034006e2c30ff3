/*
 * Sends the push setting for one game's battle-zone configuration. gameId and isPush are stored
 * once in the constructor and passed to the base scene unchanged, and parseResult always returns 0
 * without inspecting the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置战区配置信息
 */

public class SetBattleConfScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public SetBattleConfScene(int gameId, int isPush) {
        params.put("gameId", gameId);
        params.put("isPush", isPush);
    }

    @Override
    protected String getCmdPath() {
        return "/game/setbattleconf";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType,int errCode, String msg,JSONObject retObject) {
        return 0;
    }
}
