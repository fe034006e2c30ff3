/*
 * Builds a request for the available search types, carrying only the user id, token, role id and
 * game id read from AccountMgr, and ignores the reply by returning 0 from parseResult.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchTypesScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SearchTypesScene() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();

        params.put("userId", account != null ?
                account.userId : 0);
        params.put("token", account != null ? account.token : "");
        params.put("roleId", role != null ? role.f_roleId : 0L);
        // The game id is sent under the key cGameId here, not gameId as in the other search
        // scenes; a missing game sends 0.
        params.put("cGameId", game != null ? game.f_gameId : 0);
    }

    @Override
    protected String getCmdPath() {
        return "/search/gettypes";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject jsonObject) {
        return 0;
    }
}
