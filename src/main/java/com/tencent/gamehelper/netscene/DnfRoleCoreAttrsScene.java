/*
 * Requests /play/dnfrolecoreattrs for a user and role, with parameters fixed at construction.
 * parseResult returns 0 without inspecting the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleCoreAttrsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public DnfRoleCoreAttrsScene(long userId, long roleId){
        // The long ids are boxed into the map unchanged.
        params.put("userId", userId);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/play/dnfrolecoreattrs";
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
