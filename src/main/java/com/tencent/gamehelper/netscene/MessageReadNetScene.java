/*
 * Reports a set of messages as received, sending the caller's id string as one messageIds
 * parameter; the response is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageReadNetScene extends BaseNetScene {

    private String messageIds = "";

    public MessageReadNetScene(String ids) {
        messageIds = ids;
    }

    @Override
    protected String getCmdPath() {
        return "/game/receivedmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        // The map is rebuilt on each call from the stored string.
        Map map = new HashMap();
        map.put("messageIds", messageIds);
        return map;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        return 0;
    }
}
