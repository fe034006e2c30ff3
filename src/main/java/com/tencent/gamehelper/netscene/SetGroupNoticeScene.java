/*
 * Sends a new group notice text for a group on behalf of a role in a game, and ignores the reply
 * by returning 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetGroupNoticeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * The notice string is stored as given; a null here becomes a null map value for the sender to
     * encode.
     */
    public SetGroupNoticeScene(int gameId, long roleId, long groupId, String notice) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("notice", notice);
    }

    @Override
    protected String getCmdPath() {
        return "/game/setgroupnotice";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject jsonObject) {
        return 0;
    }
}
