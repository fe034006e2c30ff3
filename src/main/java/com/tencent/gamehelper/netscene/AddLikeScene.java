/*
 * Sends one like value for one information item to "/user/addlike", together with the current
 * platform account's userId; parseResult returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddLikeScene extends BaseNetScene {
    Map<String, Object> params;
    public AddLikeScene(long iInfoId, int like) {
        params = new HashMap<>();
        params.put("iInfoId", iInfoId);
        // The userId is read once, when the scene is built, so a later change of account does not
        // alter this request.
        AccountMgr.PlatformAccountInfo platformInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformInfo.userId);
        params.put("like", like);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addlike";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        return 0;
    }
}
