package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 搜索资讯
 */
public class SearchScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * page is sent unchanged, and gameId falls back to 0 when there is no current game. The
     * response is not parsed here, so the result is always 0.
     */
    public SearchScene(String keyword, int page) {
        params.put("keyword", keyword);
        params.put("page", page);
        GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", currentGameItem != null ? currentGameItem.f_gameId : 0);
    }

    @Override
    protected String getCmdPath() {
        return "/game/searchinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        return 0;
    }
}
