/*
 * Builds a general search request from a keyword and source, together with the current role, game,
 * user id, token, API version 2 and client system name read from AccountMgr. getCmdPath and
 * getParams supply the path and map to the base scene, and parseResult ignores the reply and
 * returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SearchResultsScene(String keyword, String source) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();

        // Each account value falls back to zero, or an empty token, when AccountMgr has no current
        // role, game or account.
        params.put("roleId", role != null ? role.f_roleId : 0L);
        params.put("gameId", game != null ? game.f_gameId : 0);
        params.put("userId", account != null ?
                account.userId : 0);
        params.put("token", account != null ? account.token : "");
        params.put("apiVersion", 2);
        params.put("cSystem", "android");

        params.put("source", source);
        params.put("keyword", keyword);
    }

    @Override
    protected String getCmdPath() {
        return "/search/getresults";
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
