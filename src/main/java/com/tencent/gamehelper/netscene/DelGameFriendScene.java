package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除好友
 */
public class DelGameFriendScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public DelGameFriendScene(int gameId, long roleId, long friendRoleId) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("friendRoleId", friendRoleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/senddelfriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    /**
     * On success, listeners of ON_SESSION_FOLDER_DATA_CHANGE are told to refresh; failures post
     * nothing.
     */
    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject jsonObject) {
        if (status == 0 && errorCode == 0) {
            //删除好友信息
            EventCenter.getInstance().postEvent(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
        }
        // Returns 0 on both success and failure.
        return 0;
    }
}
