/*
 * Builds the "/game/arearoles" request from the signed-in platform account's userId and token plus
 * the given game, uin, area and server ids. parseResult returns 0 on every outcome and reads
 * nothing from the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 区服角色列表
 */

public class AreaRolesScene extends BaseNetScene{

    /**
     * Filled once by the constructor and handed back as is by getParams.
     */
    private Map<String, Object> params = new HashMap<>();

    public AreaRolesScene(int gameId, String uin,  int areaId, int serverId) {
        // The account info is dereferenced with no null check, so a platform account must be
        // present before this scene is built.
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
        params.put("uin", uin);
        params.put("areaId", areaId);
        params.put("serverId", serverId);
    }


    @Override
    protected String getCmdPath() {
        return "/game/arearoles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errorCode, String errorMsg, JSONObject data) {
        return 0;
    }
}
