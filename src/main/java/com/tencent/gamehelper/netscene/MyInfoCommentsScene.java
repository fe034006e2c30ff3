/*
 * Builds a request to "/user/infocomments" for one info item, starting from a given comment id.
 * Unlike DelInfoCommentScene, the user id comes from the locally stored self contact rather than
 * from the caller. parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyInfoCommentsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public MyInfoCommentsScene(long infoId, long commentId) {
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        // When no self contact is stored, userId falls back to 0L and gameId to 0, so the request
        // is still sent.
        params.put("userId", contact != null ? contact.f_userId : 0L);
        params.put("commentId", commentId);
        params.put("iInfoId", infoId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/infocomments";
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
