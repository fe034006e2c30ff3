/*
 * Sends a code and commid pair to /user/validateweixin. The reply is not handled here, and
 * parseResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateWeixinScene extends BaseNetScene  {

    private Map<String, Object> params = new HashMap<>();

    /**
     * Both values are put into the map as given; a null argument becomes a null value, because
     * HashMap accepts null values.
     */
    public ValidateWeixinScene(String code, String commid) {
        params.put("code", code);
        params.put("commid", commid);
    }
    @Override
    protected String getCmdPath() {
        return "/user/validateweixin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
