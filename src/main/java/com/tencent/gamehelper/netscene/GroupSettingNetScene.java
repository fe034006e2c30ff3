package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 聊天消息接收设置接口
 */
public class GroupSettingNetScene extends BaseNetScene{

    private long roleId;
    private int gameId;
    private long targetId;
    private String type;

    public GroupSettingNetScene(int gameId, long roleId, long targetId, String type) {
        this.gameId = gameId;
        this.roleId = roleId;
        this.targetId = targetId;
        this.type = type;
    }

    @Override
    protected String getCmdPath() {
        return "/game/messagesetting";
    }

    /**
     * Builds a new map on every call. targetId goes out as friendRoleId for type "friend" and as
     * groupId for "group". For any other type it is left out.
     */
    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("type", type);
        if("friend".equals(type)){
            params.put("friendRoleId", targetId);
        }else if("group".equals(type)){
            params.put("groupId", targetId);
        }
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        return 0;
    }
}
