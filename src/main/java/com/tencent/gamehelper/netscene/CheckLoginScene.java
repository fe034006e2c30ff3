/*
 * Sends a login check for the current platform account, carrying its user id and token, and
 * ignores whatever the server returns.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckLoginScene extends BaseNetScene {
    Map<String, Object> params = new HashMap<String, Object>();

    public CheckLoginScene() {
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no account info the params map stays empty and the request goes out without
        // credentials.
        if (platformAccountInfo != null) {
            params.put("userId", platformAccountInfo.userId);
            params.put("token", platformAccountInfo.token);
        }
    }

    @Override
    protected String getCmdPath() {
        return "/user/checklogin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject retJson) {
        // The response is not read; 0 is always returned.
        return 0;
    }
}
