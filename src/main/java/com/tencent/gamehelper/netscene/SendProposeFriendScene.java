/*
 * Sends a friend request from one role to another in a game, and on a successful reply posts
 * ON_SESSION_FOLDER_DATA_CHANGE through EventCenter with no payload.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送申请添加好友
 */
public class SendProposeFriendScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SendProposeFriendScene(int gameId, long proposerRoleId, long respondentRoleId, int apiVersion) {
        params.put("gameId", gameId);
        params.put("proposerRoleId", proposerRoleId);
        params.put("respondentRoleId", respondentRoleId);
        params.put("apiVersion", apiVersion);
    }

    @Override
    protected String getCmdPath() {
            return "/game/sendproposefriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, final String errorMsg, JSONObject dataObject) {
        if (status == 0 && errorCode == 0) {
            // The event is posted only on status 0 with errorCode 0; failures return 0 without any
            // notice.
            EventCenter.getInstance().postEvent(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
        }
        return 0;
    }
}
