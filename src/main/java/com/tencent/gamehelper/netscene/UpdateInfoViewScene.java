/*
 * Reports a view of one info item to /game/updateinfoview, along with the id of the currently
 * selected game. Nothing is read from the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新资讯浏览次数
 */

public class UpdateInfoViewScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UpdateInfoViewScene(long infoId) {
        // The info id is sent under the key iInfoId.
        params.put("iInfoId", infoId);

        // gameId is 0 when no current game is selected; the key is sent in either case.
        int gameId = 0;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }
        params.put("gameId", gameId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/updateinfoview";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
