/*
 * Builds a paged request for groups linked to a given group, sending the account's user id when
 * one is available; the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetNextGradeGroupsNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetNextGradeGroupsNetScene(long roleId, long groupId, int page) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // userId is omitted, not blank, when there is no account info.
        if (info != null) {
            params.put("userId", info.userId);
        }
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        // The caller's page is shifted up by one before sending, so page 0 goes out as 1 and page
        // 2 as 3.
        params.put("page", page + 1);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getnextgradegroups";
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
