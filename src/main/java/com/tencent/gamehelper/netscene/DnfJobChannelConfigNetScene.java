/*
 * Requests a job channel configuration for whichever game is current when the scene is created;
 * the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfJobChannelConfigNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public DnfJobChannelConfigNetScene() {
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        // The game id is read once here, so a later game switch doesn't change this request, and 0
        // is sent when no game is current.
        params.put("gameId", (item != null ? item.f_gameId : 0));
    }

    @Override
    protected String getCmdPath() {
        return "/game/dnfjobchannelconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        return 0;
    }
}
