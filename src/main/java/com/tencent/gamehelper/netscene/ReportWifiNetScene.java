/*
 * Sends a parameter map built by the caller to the Wi-Fi report path and turns the response into a
 * status code.
 */
package com.tencent.gamehelper.netscene;

import java.util.Map;

import org.json.JSONObject;

public class ReportWifiNetScene extends BaseNetScene {

    private Map<String, Object> params;

    public ReportWifiNetScene(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    protected String getCmdPath() {
        return "/app/reportwifi";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        // With both codes zero the result is -1 when the body has no "data" object and 0 when it
        // does; otherwise errCode is returned as is, so errCode 0 with subCode 5 still gives 0.
        if (errCode == 0 && subCode == 0) {
            if (data.optJSONObject("data") == null) {
                errCode = -1;
            } else {
                errCode = 0;
            }
        }
        return errCode;
    }
}
