/*
 * Builds a status report carrying a user id and a desktop flag for the report-status path; the
 * response is never read, because parseResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountSyncRequest extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    /**
     * Both values go into the params map once, here; getParams returns that same map on every
     * call.
     */
    public AccountSyncRequest(String userId, int desktop) {
        params.put("userId", userId);
        params.put("desktop", desktop);
    }

    @Override
    protected String getCmdPath() {
        return "/app/reportstatus";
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
