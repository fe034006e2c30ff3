/*
 * Queries the current user's live balance for a game, sending both ids as strings; parseResult
 * returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveBalanceNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public LiveBalanceNetScene(int gameId){
        // Concatenation turns the id into a String, so the params entry holds text rather than a
        // boxed number.
        params.put("userId", "" + ViewUtils.getCurrentUserId());
        params.put("gameId", "" + gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/live/balance";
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
