/*
 * Sends a request to set a group's live type for a user; parseResult returns 0 without reading the
 * reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetLiveTypeNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public SetLiveTypeNetScene(String userId, long groupId, int liveType){
        params.put("userId", userId);
        params.put("groupId", groupId);
        // The liveType value is stored under the key "lliveType" exactly as written, so any reader
        // of params must use that key.
        params.put("lliveType", liveType);
    }

    @Override
    protected String getCmdPath() {
        return "/live/setlivetype";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        return 0;
    }
}
