/*
 * Requests deletion of one comment on an info item via "/user/delinfocomment". The caller supplies
 * the user id, comment id and info id, and only the game id comes from the current game, or 0 if
 * there is none. parseResult ignores the response and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelInfoCommentScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public DelInfoCommentScene(long infoId, long userId, long commentId) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", userId);
        params.put("commentId", commentId);
        params.put("iInfoId", infoId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delinfocomment";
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
