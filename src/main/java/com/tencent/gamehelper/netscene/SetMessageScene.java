/*
 * Builds a /game/setmessage request that changes message settings for a role toward a friend or
 * group target. The map is rebuilt from the stored fields on every getParams call, and the reply
 * is ignored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetMessageScene extends BaseNetScene {
    private int gameId;
    private long roleId;
    private String type;
    /**
     * A value of -1 in shield, notify or mute means that setting is left out of the request.
     */
    private int shield;
    private int notify;
    private int mute;
    private long targetId;

    public SetMessageScene(int gameId, long roleId, long targetId, int shield, int notify, int mute, String type) {
        this.gameId = gameId;
        this.roleId = roleId;
        this.targetId = targetId;
        this.type = type;
        this.shield = shield;
        this.notify = notify;
        this.mute = mute;
    }

    @Override
    protected String getCmdPath() {
        return "/game/setmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("type", type);
        if (shield != -1) {
            params.put("shield", shield);
        }
        if (notify != -1) {
            params.put("notify", notify);
        }
        // type picks the key for targetId: "friend" sends friendRoleId, "group" sends groupId, and
        // any other value sends no target at all.
        if ("friend".equals(type)) {
            params.put("friendRoleId", targetId);
        } else if ("group".equals(type)) {
            params.put("groupId", targetId);
        }
        if (mute != -1) {
            params.put("mute", mute);
        }
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
