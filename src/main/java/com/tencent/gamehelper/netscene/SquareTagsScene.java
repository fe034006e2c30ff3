/*
 * Requests the list of square tags for a game through the caching scene base, and parseResult does
 * nothing with the reply. The cache key is the command path plus gameId, so each game gets its own
 * cached entry.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SquareTagsScene extends SceneCacheNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SquareTagsScene(int gameId) {
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/squaretags";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String getCacheKey() {
        // For example, gameId 7 gives "/moment/squaretags_7".
        return getCmdPath() + "_" + params.get("gameId");
    }


    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
