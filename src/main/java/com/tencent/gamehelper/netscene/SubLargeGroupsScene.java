/*
 * Sends roleId and groupId to "/game/getsublargegroups"; parseResult returns 0 without reading the
 * reply, so nothing is stored here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubLargeGroupsScene extends BaseNetScene {
    private Map<String, Object> params;
    public SubLargeGroupsScene(long roleId, long groupId) {
        params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("groupId", groupId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getsublargegroups";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        return 0;
    }
}
