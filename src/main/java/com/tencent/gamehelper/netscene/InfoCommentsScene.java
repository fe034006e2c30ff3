/*
 * Requests one page of comments for an info item from "/game/infocomments". It adds the current
 * game id and the user's own id, each sent as 0 when unavailable. parseResult does not read the
 * reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//评论列表
public class InfoCommentsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public InfoCommentsScene(long infoId, int page) {
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        // If no current game is set, gameId goes out as int 0. If there is no self contact, userId
        // goes out as long 0.
        params.put("gameId", (game != null)?game.f_gameId:0);
        params.put("userId", (contact != null)?contact.f_userId:0L);
        params.put("iInfoId", infoId);
        params.put("page", page);
    }

    /**
     * Adds an optional "from" parameter to params. It only reaches the request if called before
     * getParams is read.
     */
    public void setFrom(int from){
        params.put("from", from);
    }

    @Override
    protected String getCmdPath() {
        return "/game/infocomments";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        return 0;
    }
}
