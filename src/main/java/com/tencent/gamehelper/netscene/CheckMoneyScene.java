/*
 * Posts a single orderId parameter to /game/checkmoney. parseResult does not read the reply and
 * returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//r=/game/checkmoney
public class CheckMoneyScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();

    public CheckMoneyScene(String orderId) {
        // The id is stored as given, so a null id goes into the HashMap as a null value.
        params.put("orderId", orderId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/checkmoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        return 0;
    }
}
