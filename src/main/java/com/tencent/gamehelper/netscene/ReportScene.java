/*
 * Files a report against a user for a business key in a game, with a type and a reason code; the
 * result is ignored and parseResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ReportScene(String userId, int reportType, int reportReason, String bizKey, int gameId) {
        // The reported user's id goes out as reportUserId and bizKey as originKey, so the server
        // keys differ from the argument names.
        params.put("reportUserId", userId);
        params.put("type", reportType);
        params.put("reason", reportReason);
        params.put("originKey", bizKey);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/report/report";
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
