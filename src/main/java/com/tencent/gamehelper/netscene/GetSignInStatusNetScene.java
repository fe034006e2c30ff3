/*
 * Builds a sign-in status query for a role and type, and a second constructor also sends a date
 * and a dir value. Both add the current game's id only when a game is current, and the response is
 * ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSignInStatusNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetSignInStatusNetScene(long roleId, int type) {
        params.put("roleId", roleId);
        params.put("type", type);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item != null) {
            params.put("gameId", item.f_gameId);
        }
    }

    /**
     * Differs from the first constructor only by the date and dir entries; the game lookup is
     * repeated here, so both copies must change together.
     */
    public GetSignInStatusNetScene(long roleId, int type, String date, int dir) {
        params.put("roleId", roleId);
        params.put("type", type);
        params.put("date", date);
        params.put("dir", dir);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item != null) {
            params.put("gameId", item.f_gameId);
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/getsigninstatus";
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
