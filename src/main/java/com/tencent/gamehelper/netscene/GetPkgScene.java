/*
 * Requests the package for a game, sending the game id and a version number, and does not parse
 * the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPkgScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetPkgScene(int gameId, int maxVersion){
        params.put("gameId", gameId);
        // The maxVersion argument is sent under the key "versionCode".
        params.put("versionCode", maxVersion);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getpkg";
    }
    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject retJson) {
        return 0;
    }
}
