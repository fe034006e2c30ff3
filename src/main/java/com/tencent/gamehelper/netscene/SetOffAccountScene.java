/*
 * Sends a notify setting for one message type of an official account. userId, accountId,
 * messageType and the notify flag go to the server as given, and the reply is not read.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetOffAccountScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public SetOffAccountScene(String userId, int accountId, String messageType, int notify){
        params.put("userId", userId);
        params.put("accountId", accountId);
        params.put("messageType", messageType);
        params.put("notify", notify);
    }

    @Override
    protected String getCmdPath() {
        return "/user/setoffacc";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
