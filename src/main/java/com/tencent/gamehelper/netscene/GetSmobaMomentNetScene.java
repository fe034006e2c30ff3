/*
 * Builds a request for a role's moments up to a given release time. One constructor takes the user
 * id from the logged-in account and the other from its caller, and the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSmobaMomentNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetSmobaMomentNetScene(long roleId, long dtReleaseTime) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // userId is left out entirely when there is no account info.
        if (info != null) {
            params.put("userId", info.userId);
        }
        params.put("roleId", roleId);
        params.put("dtReleaseTime", dtReleaseTime);
    }

    /**
     * The caller's userId is sent as is, with no account lookup.
     */
    public GetSmobaMomentNetScene(String userId, long roleId, long dtReleaseTime) {
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("dtReleaseTime", dtReleaseTime);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getsmobamoment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        return 0;
    }
}
