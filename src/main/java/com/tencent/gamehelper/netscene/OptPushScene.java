/*
 * Sends a userId, token and game id to /user/optpush. The reply is not examined, and parseResult
 * returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OptPushScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public OptPushScene(String gameId) {
        // Account info is read once in the constructor, so the credentials sent are those current
        // when the scene was built. gameId is taken as a String here.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/optpush";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        return 0;
    }
}
