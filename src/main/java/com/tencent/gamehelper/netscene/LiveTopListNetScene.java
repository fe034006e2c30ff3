/*
 * Requests one page of a live ranking list for a group and type; the reply is not parsed here.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveTopListNetScene extends BaseNetScene{
    private HashMap<String, Object> params = new HashMap<>();

    public LiveTopListNetScene(long userId, int gameId, long groupId, int type, int page){
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("type", type);
        // The caller's page is sent one higher, so page 0 goes out as 1 and page 2 as 3.
        params.put("page", page + 1);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/live/toplist";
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
