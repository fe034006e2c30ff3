/*
 * Sends a status value for a role in a group of a game to the switchbtgroupstatus path, with all
 * four values fixed at construction. parseResult ignores the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 切换战区联系人状态接口
 */

public class SwitchBattleGroupStatusScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SwitchBattleGroupStatusScene(int gameId, long roleId, long groupId, int status) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("status", status);
    }

    @Override
    protected String getCmdPath() {
        return "/game/switchbtgroupstatus";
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
