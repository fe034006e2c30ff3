/*
 * Sends a group host change for the given role, group, target role and host type, and ignores the
 * reply by returning 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetGroupHostScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * The four values are boxed as given, longs for the ids and an int for hostType, and sent
     * without checks.
     */
    public SetGroupHostScene(long roleId, long groupId, long setRoleId, int hostType) {
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("setRoleId", setRoleId);
        params.put("hostType", hostType);
    }

    @Override
    protected String getCmdPath() {
        return "/game/setgrouphost";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject dataObject) {

        return 0;
    }
}
