/*
 * Sends a signal strength reading for a user and role; the response is not read and parseResult
 * returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报信号
 */
public class ReportSignalNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ReportSignalNetScene(String userId, long roleId, int signalStrength) {
        params.put("userId", userId);
        params.put("roleId", roleId);
        // The strength is sent as given under the key "signal"; no range check is made here.
        params.put("signal", signalStrength);
    }

    @Override
    protected String getCmdPath() {
        return "/game/reportsignal";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        return 0;
    }
}
