/*
 * Requests a page of moments under one square tag in a game, with paging given by the caller as
 * fromId, fromTime and a fromIds string. The values are sent unchanged, and the response is not
 * parsed here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SquareTagMomentsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SquareTagMomentsScene(int gameId, long tagId, long fromId, long fromTime, String fromIds) {
        params.put("gameId", gameId);
        params.put("tagId", tagId);
        params.put("fromId", fromId);
        params.put("fromIds", fromIds);
        params.put("fromTime", fromTime);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/squaretagmoments";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
