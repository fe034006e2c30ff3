/*
 * Builds a request for comment information about a URL. The URL is sent unchanged with the id of
 * the game current at construction, or 0 if none, and the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUrlCommentInfoNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetUrlCommentInfoNetScene(String url) {
        params.put("url", url);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", (item != null ? item.f_gameId : 0));
    }

    @Override
    protected String getCmdPath() {
        return "/game/geturlcommentinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc,
                              JSONObject data) {
        return 0;
    }
}
