package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 首页选中角色信息
 */
public class GetRoleInfoScene extends BaseNetScene {

    private Map<String, Object> params;

    /**
     * Asks for the home-page selected-role info of the given users in one game. userIds is passed
     * through exactly as the caller formats it, and the response is not parsed here.
     */
    public GetRoleInfoScene(int gameId, String userIds) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params = new HashMap<>();
        params.put("userId", accountInfo.userId);
        params.put("gameId", gameId);
        params.put("userIds", userIds);
    }

    @Override
    protected String getCmdPath() {
        return "/game/mainroles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        return 0;
    }
}
