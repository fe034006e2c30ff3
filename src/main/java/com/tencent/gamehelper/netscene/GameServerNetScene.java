/*
 * Builds a request for the /game/server command carrying the current platform account's userId and
 * token plus the given game id. parseResult returns 0 without reading the response, so this scene
 * only sends the request.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameServerNetScene extends BaseNetScene {
    private Map<String,Object> params = new HashMap<String,Object>();
    public GameServerNetScene(int gameId){
        // The account is read once in the constructor, so the map keeps the userId and token that
        // were current when the scene was created.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId",platformAccountInfo.userId);
        params.put("token",platformAccountInfo.token);
        params.put("gameId",gameId);
    }
    @Override
    protected String getCmdPath() {
        return "/game/server";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject data) {
        return 0;
    }
}
