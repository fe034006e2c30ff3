/*
 * Sends the role id to request unread system messages, and shows the server's error text in a
 * toast when the reply is not a success.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送未读的系统消息
 */
public class SendUnreadSysMsgsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public SendUnreadSysMsgsScene(long roleId) {
        params.put("roleId", roleId);
    }
    @Override
    protected String getCmdPath() {
        return "/game/sendunreadsysmsgs";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject dataObject) {
        if (status != 0 || errorCode != 0) {
            // Any nonzero status or error code triggers the toast; the empty-string append turns a
            // null message into "null".
            TGTToast.showToast(errorMsg + "");
        }
        return 0;
    }
}
