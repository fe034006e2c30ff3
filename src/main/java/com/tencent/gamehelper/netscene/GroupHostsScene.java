/*
 * Sends only groupId to "/game/grouphosts"; parseResult returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupHostsScene extends BaseNetScene {
    private Map<String, Object> params;
    public GroupHostsScene(long groupId){
        params = new HashMap<>();
        params.put("groupId", groupId);
    }
    @Override
    protected String getCmdPath() {
        return "/game/grouphosts";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        return 0;
    }
}
