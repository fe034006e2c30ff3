/*
 * Asks /game/getforbiddensetting for the setting of a role, type and game, sending all three
 * values as given. parseResult returns 0 and ignores the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForbiddenSettingScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public ForbiddenSettingScene(long roleId, int type, int gameId) {
        params.put("roleId", roleId);
        params.put("type", type);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getforbiddensetting";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data) {

        return 0;
    }
}
