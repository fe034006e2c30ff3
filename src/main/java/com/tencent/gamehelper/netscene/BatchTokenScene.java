/*
 * Sends a refresh token to the WeChat token refresh path. The response is read for one case only:
 * if the scene was built with notifyOnExpire and the inner code is -30068, expired accounts are
 * sent to relogin using the push manager's context.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 刷新微信accessToken
 */
public class BatchTokenScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    private boolean notifyOnExpire;

    public BatchTokenScene(String refreshToken, boolean notifyOnExpire) {
        params.put("refreshToken", refreshToken);
        this.notifyOnExpire = notifyOnExpire;
    }

    @Override
    protected String getCmdPath() {
        return "/user/refreshweixintoken";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        // The relogin runs only when the caller asked for it and the inner code matches exactly;
        // success and every other code fall through untouched.
        if (notifyOnExpire) {
            if (iRetCode == -30068) {
                LoginUtil.reloginExpiredAccounts(PushManager.getInstance().getContext());
            }
        }
        // Always reports 0, whatever the server answered.
        return 0;
    }
}
