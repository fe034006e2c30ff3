/*
 * Fetches the live gift configuration for the current user and a game; parseResult does no
 * handling and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveGiftConfigNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public LiveGiftConfigNetScene(int gameId){
        // Both ids are turned into Strings by concatenation, so params holds text values for them.
        params.put("userId", "" + ViewUtils.getCurrentUserId());
        params.put("gameId", "" + gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/live/giftconfig";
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
