/*
 * Fetches the live charge configuration for the current user and a game; parseResult returns 0 and
 * leaves the reply unread.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveChargeConfigNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public LiveChargeConfigNetScene(int gameId){
        params.put("userId", "" + ViewUtils.getCurrentUserId());
        // Unlike userId, gameId is stored here as a boxed Integer rather than converted to a
        // String.
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/live/chargeconfig";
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
