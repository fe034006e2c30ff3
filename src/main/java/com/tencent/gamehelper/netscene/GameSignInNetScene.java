/*
 * Builds a sign-in request for a role with the caller's type and date string plus the current
 * game's id; the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameSignInNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GameSignInNetScene(long roleId, int type, String date) {
        params.put("roleId", roleId);
        params.put("type", type);
        params.put("date", date);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        // gameId is left out of the map entirely when no game is current, rather than sent as 0.
        if (item != null) {
            params.put("gameId", item.f_gameId);
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/gamesignin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        return 0;
    }
}
