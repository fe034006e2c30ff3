/*
 * Requests a sub-info column from /game/subinfocolumn and tags the request with the currently
 * selected game. The reply is not parsed, and parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubInfoColumnScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SubInfoColumnScene(long columnId, int type) {
        params.put("columnId", columnId);
        params.put("type", type);

        // gameId falls back to 0 when no current game is set, so the gameId key is always present
        // in the request.
        int gameId = 0;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/subinfocolumn";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
