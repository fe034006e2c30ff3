/*
 * Requests the list of report reasons for a game from /report/getreportreason. parseResult returns
 * 0 without reading the response.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportReasonScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public ReportReasonScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/report/getreportreason";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data) {
        return 0;
    }
}
