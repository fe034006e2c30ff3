/*
 * Requests the users under a square tag in a game through the caching scene base, always asking
 * for page 1. The response is not parsed here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SquareTagUsersScene extends SceneCacheNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SquareTagUsersScene(int gameId, long tagId) {
        params.put("gameId", gameId);
        params.put("tagId", tagId);
        // page is fixed at 1, so the cache key below can leave it out.
        params.put("page", 1);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/squaretagusers";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String getCacheKey() {
        // For example, gameId 20 and tagId 5 give "/moment/squaretagusers_20_5". The key varies
        // with game and tag only.
        return getCmdPath() + "_" + params.get("gameId") + "_" + params.get("tagId");
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
