/*
 * Posts a URL entry for the current user and game to "/user/addurl": its title, release time,
 * middle image address and URL type. parseResult never reads the response and always returns 0, so
 * nothing changes locally.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddUrlScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public AddUrlScene(String url, String rtitle, String dtReleaseTime, String imageAddr, int urltype) {
        final AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // The request is built even without context: missing account info sends an empty userId,
        // and no current game sends gameId 0.
        params.put("userId", info != null ? info.userId : "");
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("url", url);
        params.put("sTitle", rtitle);
        params.put("dtReleaseTime", dtReleaseTime);
        params.put("sImageAbbrAddrMiddle", imageAddr);
        params.put("urlType", urltype);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addurl";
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
