/*
 * Asks the server to take a role out of a battle group in a game; the response is ignored and
 * parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuitBattleGroupNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public QuitBattleGroupNetScene(int gameId, long groupId, long loginRoleId, int destroy) {
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        params.put("roleId", loginRoleId);
        // The destroy argument is sent under the key "type" and loginRoleId under "roleId"; the
        // value is whatever the caller passes.
        params.put("type", destroy);
    }

    @Override
    protected String getCmdPath() {
        return "/game/quitbtgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        return 0;
    }
}
