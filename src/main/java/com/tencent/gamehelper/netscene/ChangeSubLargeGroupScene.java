/*
 * Sends a role's move from one sub large group to another: the role, the group to quit, the group
 * to enter and a force value go to "/game/changesublargegroup". The reply is not read.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeSubLargeGroupScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public ChangeSubLargeGroupScene(long roleId, long quitId, long enterId, int force) {
        params.put("roleId", roleId);
        params.put("quitGroupId", quitId);
        params.put("enterGroupId", enterId);
        // force is forwarded as the caller's int without any mapping.
        params.put("force", force);
    }

    @Override
    protected String getCmdPath() {
        return "/game/changesublargegroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errorCode, String errorMsg, JSONObject data) {
        return 0;
    }
}
