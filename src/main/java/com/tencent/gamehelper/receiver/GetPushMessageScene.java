package com.tencent.gamehelper.receiver;

import com.tencent.gamehelper.netscene.BaseNetScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the news item a system push names (id and game), so that MessageReceiver can show it
 * as a notification. The response is read by the caller's listener.
 */
public class GetPushMessageScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetPushMessageScene(int newsId, int gameId) {
        params.put("id", newsId);
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getpushmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        return 0;
    }
}
