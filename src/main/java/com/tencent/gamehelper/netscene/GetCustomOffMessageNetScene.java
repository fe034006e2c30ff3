/*
 * Fetches one offline message by id and hands it to OfficialMessageNetScene's parser. The
 * constructor records the game id and notify type so parseResult can add them to the payload. It
 * also adds the game's main role details when one exists. parseResult wraps the response in the
 * shape that parser reads and calls it directly.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCustomOffMessageNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private int notifyType;

    public GetCustomOffMessageNetScene(long messageId, int gameId, int notifyType) {
        params.put("messageId", messageId);
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account != null ? account.userId : "");
        Role role = RoleManager.getInstance().getMainRoleByGameId(gameId);
        // Without a main role for the game, mainRoleId, serverId and areaId are all omitted, while
        // userId above falls back to an empty string instead.
        if (role != null) {
            params.put("mainRoleId", role.f_roleId);
            params.put("serverId", role.f_serverId);
            params.put("areaId", role.f_areaId);
        }
        this.gameId = gameId;
        this.notifyType = notifyType;
    }

    @Override
    protected String getCmdPath() {
        return "/game/getcustomoffmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        if (errCode == 0 && retCode == 0) {
            if (data != null) {
                try {
                    // The wrapped payload is {gameId, notify, param: [data.data]}. When data.data
                    // is missing, param is an empty array and the parser is still called. Codes 0,
                    // 0 are passed because success was already checked above. Exceptions from
                    // building the JSON or from that parser are swallowed, and 0 is returned.
                    JSONObject retData = new JSONObject();
                    JSONArray param = new JSONArray();
                    JSONObject object = data.optJSONObject("data");
                    if (object != null) {
                        param.put(object);
                    }
                    retData.put("gameId", gameId);
                    retData.put("notify", notifyType);
                    retData.put("param", param);
                    OfficialMessageNetScene scene = new OfficialMessageNetScene();
                    scene.parseResult(0, 0, "", retData);
                } catch (Exception e) {

                }
            }

        }
        return 0;
    }
}
