/*
 * Builds a request naming the acting role, the group and the target role fbRoleId. The reason
 * type, minutes, message and links arrive as strings and are sent unchanged, so any number parsing
 * or validation happens outside this class; the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForbidGroupTalkNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public ForbidGroupTalkNetScene(long roleId, long groupId, long fbRoleId,
                                   String reasonType, String minutes, String message, String links) {
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("reasonType", reasonType);
        params.put("fbRoleId", fbRoleId);
        params.put("minutes", minutes);
        params.put("message", message);
        params.put("links", links);
    }

    @Override
    protected String getCmdPath() {
        return "/game/forbiddengrouptalk";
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
