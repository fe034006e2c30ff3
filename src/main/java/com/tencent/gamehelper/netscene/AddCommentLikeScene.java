/*
 * Sends the like state for one comment on an article; all five parameters are fixed in the
 * constructor, and parseResult always returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点赞
 */

public class AddCommentLikeScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public AddCommentLikeScene(long iInfoId, String commentId, int like) {
        // The user id comes from the self contact rather than the platform account. When either
        // lookup returns null, the request still goes out with 0 in that field.
        AppContact appContact = AppContactManager.getInstance().getMySelfContact();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", appContact != null ? appContact.f_userId : 0L);
        params.put("commentId", commentId);
        params.put("like", like);
        params.put("iInfoId", iInfoId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addcommentlike";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errCode, String msg, JSONObject retObject) {
        return 0;
    }
}
