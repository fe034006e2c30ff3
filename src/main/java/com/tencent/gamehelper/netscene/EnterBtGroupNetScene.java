/*
 * Builds the request for a role to enter a group. It carries the caller's invite,
 * quit-previous-group and refresh flags, the invite time, and the current game's id.
 */
package com.tencent.gamehelper.netscene;

import android.util.Log;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnterBtGroupNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public EnterBtGroupNetScene(long roleId, long groupId, int isInvite, int isQuitPreGroup, int isRefresh, long inviteTime) {
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        // Falls back to 0 when no game is current.
        params.put("gameId", (item != null ? item.f_gameId : 0));
        // force is fixed at 0 for every instance; no constructor parameter changes it.
        params.put("force", 0);
        params.put("isQuitPreGroup", isQuitPreGroup);
        params.put("isInvite", isInvite);
        params.put("isRefresh", isRefresh);
        params.put("inviteTime", inviteTime);
    }

    @Override
    protected String getCmdPath() {
        return "/game/enterbtgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc,
                              JSONObject data) {
        Log.e("test", "params = " + params);
        Log.e("test", "data = " + data);
        return 0;
    }
}
