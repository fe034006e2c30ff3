/*
 * Requests one page of items in a column for the game currently selected in AccountMgr;
 * parseResult does no handling of its own and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ColumnInfoListNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public ColumnInfoListNetScene(long columnId, int page){
        // The game id is read once at construction, so switching games later does not change this
        // request.
        params.put("gameId", AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        params.put("columnId", columnId);
        params.put("page", page);
    }

    @Override
    protected String getCmdPath() {
        return "/game/listinfoofcolumn";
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
