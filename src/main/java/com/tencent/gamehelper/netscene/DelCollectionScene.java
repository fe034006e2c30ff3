/*
 * Asks the server to remove one info item from the user's collection for the current game. On
 * success it deletes the matching cached collection entry. infoId and gameId are captured at
 * construction because they identify the local row to delete after the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.InfoCacheStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelCollectionScene extends BaseNetScene {

    Map<String, Object> params = new HashMap<String, Object>();
    private long infoId;
    private int gameId;

    public DelCollectionScene(long infoId) {
        this.infoId = infoId;
        params.put("iInfoId", infoId);
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // gameId is -1 when no game is current, and that same -1 is later passed to the local
        // delete.
        gameId = gameInfo != null ? gameInfo.f_gameId : -1;
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delcollection";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        // The cache is changed only when both status and loginStatus are 0. The return value is 0
        // either way.
        if (status == 0 && loginStatus == 0) {
            InfoCacheStorage.getInstance().deleteCollection(gameId, -1L, infoId, 0L);
        }
        return 0;
    }

}
