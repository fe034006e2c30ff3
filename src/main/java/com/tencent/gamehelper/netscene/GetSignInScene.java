/*
 * Queries /game/getsignin for a role, together with the current platform user id. On a successful
 * response with data, it only logs the payload; nothing is stored and 0 is returned.
 */
package com.tencent.gamehelper.netscene;

import android.util.Log;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSignInScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public GetSignInScene(long roleId) {
        // Dereferences the platform account info directly, so construction throws if it is null.
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getsignin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data) {
        // Logs only when both codes are zero and data is present; failures pass silently.
        if (result == 0 && subErrCode == 0 && data != null) {
            Log.i("GetSignInScene", "data:" + data.toString());
        }

        return 0;
    }
}
