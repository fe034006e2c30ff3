/*
 * Requests /play/dnfrolemoneyinfo for a user and role. The map is filled in the constructor, and
 * parseResult returns 0 whatever the reply holds.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleMoneyInfoScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public DnfRoleMoneyInfoScene(long userId, long roleId)
    {
        // userId and roleId are both boxed as Long.
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() { return "/play/dnfrolemoneyinfo"; }

    @Override
    protected Map<String, Object> getParams() { return params; }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) { return 0; }
}
