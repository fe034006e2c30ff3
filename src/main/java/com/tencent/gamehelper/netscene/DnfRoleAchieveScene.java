/*
 * Requests /play/dnfroleachieve for one user and role. The parameter map is filled once in the
 * constructor, and parseResult returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleAchieveScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public DnfRoleAchieveScene(long userId, long roleId)
    {
        // Both ids are stored as boxed Long values.
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/play/dnfroleachieve";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jsonObject) {
        return 0;
    }
}
