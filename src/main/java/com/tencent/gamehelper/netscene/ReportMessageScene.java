/*
 * Reports a role for a message in a group. All fields are stored at construction and returned
 * unchanged by getParams, and the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 举报信息
 */
public class ReportMessageScene extends BaseNetScene {

    /**
     * Filled only in the constructor; getParams returns this same instance.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * @param roleId 举报者roleId
     * @param rpRoleId 被举报者roleId
     * @param groupId 群id
     * @param message 举报消息
     * @param links 被举报消息中超链接
     */
    public ReportMessageScene(long roleId, long rpRoleId, long groupId, String message, String links) {
        params.put("roleId", roleId);
        params.put("rpRoleId", rpRoleId);
        params.put("groupId", groupId);
        params.put("message", message);
        params.put("links", links);
    }

    @Override
    protected String getCmdPath() {
        return "/game/reportrole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        // Always reports 0, so callers learn nothing about whether the report was accepted.
        return 0;
    }
}
