/*
 * Flips a role's f_receive setting by sending the inverted value to "/game/setrolereceive". On
 * success it writes the new value to the matching cached role among those with the same game and
 * uin. When the new value is on, it also sends a ChatRolesScene for the game.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetRoleReceiveScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * Copied from the role because parseResult needs them to find and update the cached role once
     * the reply arrives.
     */
    private int gameId;
    private long roleId;
    private String uin;
    private boolean receive;

    public SetRoleReceiveScene(Role role) {
        // The account info is dereferenced below, so a platform account must be present.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        gameId = role.f_gameId;
        uin = role.f_uin;
        roleId = role.f_roleId;
        // receive is the requested new state: the inverse of what the role has now, so each
        // call toggles it.
        receive = role.f_receive != 1;

        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
        params.put("roleId", roleId);
        // The new state goes out as 1 or 0.
        params.put("receive", receive ? 1 : 0);
    }


    @Override
    protected String getCmdPath() {
        return "/game/setrolereceive";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errorCode, String errorMsg, JSONObject data) {
        if (errorType == 0 && errorCode == 0) {
            List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(gameId, uin);
            // Only the first role with this roleId is updated. If none matches, nothing is stored,
            // but the follow-up scene is still sent when receive is on.
            for (Role r : roles) {
                if (r.f_roleId == roleId) {
                    r.f_receive = receive ? 1 : 0;
                    RoleStorage.getInstance().addOrUpdate(r);
                    break;
                }
            }
            if (receive) {
                // Sent only when receiving was switched on; switching off sends nothing more.
                ChatRolesScene scene = new ChatRolesScene(gameId, false, false);
                SceneCenter.getInstance().send(scene);
            }
        }
        return 0;
    }
}
