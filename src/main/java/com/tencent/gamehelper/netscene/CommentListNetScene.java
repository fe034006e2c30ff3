/*
 * Builds the parameters for fetching a moment's comment list in batches of num, starting from
 * fromId and fromTime; parseResult does not read the reply and only returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentListNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public CommentListNetScene(int gameId, long userId, long momentId, long fromId, long fromTime, int num){
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("momentId", momentId);
        // fromId and fromTime are passed through unchanged, with no defaults or range checks
        // applied here.
        params.put("fromId", fromId);
        params.put("fromTime", fromTime);
        params.put("num", num);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/commentlist";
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
