/*
 * Requests /play/dnfrolehonor with only a role id. parseResult returns 0 without reading the
 * reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleHonorScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public DnfRoleHonorScene(long roleId)
    {
        // Unlike the other role scenes here, no userId is sent.
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/play/dnfrolehonor";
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
