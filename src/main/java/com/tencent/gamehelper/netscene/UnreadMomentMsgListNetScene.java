/*
 * Requests the unread moment message list. It sends the caller's type and time bounds together
 * with the current game and account, both read when the scene is constructed.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnreadMomentMsgListNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public UnreadMomentMsgListNetScene(int type, long fromTime, long lastReadTime) {
        params.put("type", type);
        params.put("fromTime", fromTime);
        params.put("lastReadTime", lastReadTime);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, the request carries gameId 0.
        params.put("gameId", item != null ? item.f_gameId : 0);
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Missing account info likewise yields userId 0 instead of a null dereference.
        params.put("userId", accountInfo != null ? accountInfo.userId : 0);
    }

    @Override
    protected int parseResult(int error, int serviceErrorCode, String msg, JSONObject jsonRsp) {
        return 0;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getCmdPath() {
        return "/moment/unreadmsglist";
    }
}
