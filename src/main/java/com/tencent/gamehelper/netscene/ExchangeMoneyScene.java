/*
 * Sends a game id, a role id and a confirm flag to /game/exchangemoney.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//r=/game/exchangemoney
public class ExchangeMoneyScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public ExchangeMoneyScene(int gameId, long roleId, int confirm) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        // confirm is sent as the int given; this scene adds no check on its value.
        params.put("confirm", confirm);
    }

    @Override
    protected String getCmdPath() {
        return "/game/exchangemoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        // Unlike most scenes here, the server code itself is returned as the result instead of a
        // fixed 0.
        return code;
    }
}
