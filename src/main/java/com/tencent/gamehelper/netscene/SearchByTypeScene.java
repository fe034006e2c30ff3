/*
 * Builds a search request for one result type and page. The constructor reads the current role,
 * platform account and game from AccountMgr and stores them with the page, keyword, type, API
 * version 2 and client system name; getCmdPath and getParams give the base scene the path and that
 * map. parseResult ignores the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchByTypeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SearchByTypeScene(int page, String type, String keyword) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();

        params.put("page", page);
        // Missing role, game or account data falls back to zero and an empty token, so every key
        // is present even before a login.
        params.put("roleId", role != null ? role.f_roleId : 0L);
        params.put("gameId", game != null ? game.f_gameId : 0);
        params.put("userId", account != null ?
                account.userId : 0);
        params.put("token", account != null ? account.token : "");
        params.put("apiVersion", 2);
        params.put("cSystem", "android");
        params.put("keyword", keyword);
        params.put("type", type);
    }

    @Override
    protected String getCmdPath() {
        return "/search/getresultbytype";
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
