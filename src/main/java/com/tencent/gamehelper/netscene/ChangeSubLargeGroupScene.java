package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeSubLargeGroupScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * The spelling of the qiutId parameter is only local; it is sent as "quitGroupId".
     */
    public ChangeSubLargeGroupScene(long roleId, long qiutId, long enterId, int force) {
        params.put("roleId", roleId);
        params.put("quitGroupId", qiutId);
        params.put("enterGroupId", enterId);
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
