/*
 * Requests /play/dnfrolewearequiplist for a user and role. Parameters are set once at
 * construction, and parseResult returns 0 without using the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleWearEquipListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public  DnfRoleWearEquipListScene(long userId, long roleId)
    {
        // Both ids enter the map as boxed Long values.
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/play/dnfrolewearequiplist";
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
