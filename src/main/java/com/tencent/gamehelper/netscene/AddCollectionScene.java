/*
 * Builds the request that adds an article to the user's collection, handing the base scene a path
 * and a parameter map filled once at construction; the reply is not inspected.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文章收藏请求
 */
public class AddCollectionScene extends BaseNetScene {
    Map<String, Object> params;

    public AddCollectionScene(long iInfoId) {
        params = new HashMap<>();
        params.put("iInfoId", iInfoId);

        // The platform account must already be set, because its userId is read without a null
        // check.
        AccountMgr.PlatformAccountInfo platformAccount = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccount.userId);

        GameItem gmItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game selected, gameId is sent as -1.
        params.put("gameId", (gmItem != null) ? gmItem.f_gameId : -1);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addcollection";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errCode, String errMsg, JSONObject retObject) {
        return 0;
    }
}
