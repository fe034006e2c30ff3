/*
 * Builds the request for a role leaving a group, sending the current account's user id with the
 * role and group ids; the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelSelfGroupNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public DelSelfGroupNetScene(long roleId, long groupId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without platform account info the userId entry holds an empty string rather than being
        // absent, so the key is always present.
        params.put("userId", (info != null ? info.userId : ""));
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/delselfgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc,
                              JSONObject data) {
        return 0;
    }

}
