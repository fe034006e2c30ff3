/*
 * Requests nearby users from /user/getnearby for the current account. The request asks for a count
 * scaled from the size argument and filters by sex. A roleId is attached only when a current role
 * exists. On failure the error message is shown as a toast; on success nothing is stored here.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NearbyUserScene extends BaseNetScene
{
    Map<String, Object> params = new HashMap<>();

    public NearbyUserScene(int gameId, int size, int sex)
    {
        // The count is size times 100, so a size of 2 asks for 200; a size of 0 asks for 0.
        int count = size * 100;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        // Without a current role, the request goes out with no roleId key.
        if (currentRole != null)
        {
            params.put("roleId", currentRole.f_roleId);
        }
        params.put("gameId", gameId);
        params.put("count", count);
        params.put("sex", sex);
    }

    @Override
    protected String getCmdPath()
    {
        return "/user/getnearby";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        if (result != 0 || subErrCode != 0) {
            TGTToast.showToast(errMsg + "");
        }
        return 0;
    }
}
