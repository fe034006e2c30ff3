/*
 * Asks "/game/kickoutuser" to remove a role from a group. It sends the message id, a reason type
 * and text, and the kicked message with its links. parseResult returns 0, so nothing from the
 * reply is processed or stored.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//踢出用户
public class KickOutUserScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * The kicked message and its links go out under the keys "message" and "links".
     */
    public KickOutUserScene(long tbRoleId, long tbRoleMessageId, long tbGroupId, String reasonType, String reason, String message, String links) {
        // Sent under different key names: tbRoleId as "beKickRoleId", tbRoleMessageId as
        // "messageId" and tbGroupId as "groupId". Every argument is put into params as given,
        // including null strings.
        params.put("beKickRoleId", tbRoleId);
        params.put("messageId", tbRoleMessageId);
        params.put("groupId", tbGroupId);
        params.put("reasonType", reasonType);
        params.put("reason", reason);
        params.put("message", message);
        params.put("links", links);
    }

    @Override
    protected String getCmdPath() {
        return "/game/kickoutuser";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        return 0;
    }
}
