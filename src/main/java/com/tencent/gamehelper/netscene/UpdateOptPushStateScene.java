/*
 * Turns optional push on or off for one game. The platform account's userId and token are added at
 * construction, and the boolean becomes a string, so isOpen true sends optPush=on. The reply is
 * not read.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新推送开关状态
 */

public class UpdateOptPushStateScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UpdateOptPushStateScene(String gameId, boolean isOpen) {
        // The platform account must be set before construction, as it is read without a null
        // check.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", gameId);
        if (isOpen) {
            params.put("optPush", "on");
        } else {
            params.put("optPush", "off");
        }
    }

    @Override
    protected String getCmdPath() {
        return "/user/updateoptpushstate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType,int errCode, String msg,JSONObject retObject) {
        return 0;
    }
}
