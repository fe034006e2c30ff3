/*
 * Sends the user id, the current game id (-1 if none) and one info item id to
 * "/user/incollection". parseResult ignores the response and always returns 0, so this scene
 * changes no local state.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InCollectionScene extends BaseNetScene {

    Map<String, Object> params = new HashMap<String, Object>();

    public InCollectionScene(long infoId) {
        params.put("iInfoId", infoId);
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", item != null ? item.f_gameId : -1);
    }

    @Override
    protected String getCmdPath() {
        return "/user/incollection";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        return 0;
    }

}
