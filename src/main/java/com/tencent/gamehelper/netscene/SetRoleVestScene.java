/*
 * Sets or clears the vest flag on one role on the server. On success it writes the new flag into
 * the locally cached role, persists it, and posts an event when the flag is no longer 1. Unlike
 * the other scenes here, the request map is filled in getParams from fields captured in the
 * constructor.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置/取消角色马甲
 */
public class SetRoleVestScene extends BaseNetScene {

    /**
     * 角色马甲场景
     *
     * roleid游戏角色id
     * gameId游戏id
     * vest1：设置马甲，0：取消马甲
     */

    private Map<String, Object> params = new HashMap<>();
    private int gameId;
    private long roleId;
    private int vest;
    private String userId;

    /**
     * Only gameId and roleId are copied from role; the passed object is not kept. The later update
     * goes to whatever RoleManager returns for roleId.
     */
    public SetRoleVestScene(Role role, int vest) {
        userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
        this.gameId = role.f_gameId;
        this.roleId = role.f_roleId;
        this.vest = vest;
    }

    @Override
    protected String getCmdPath() {
        return "/game/setrolevest";
    }

    @Override
    protected Map<String, Object> getParams() {
        // Putting the same keys again on each call keeps the map identical if getParams runs more
        // than once.
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("vest", vest);
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if (errCode == 0 && errSubCode == 0) {
            Role roleByRoleId = RoleManager.getInstance().getRoleByRoleId(roleId);
            // If the role is not cached locally, the server change is not reflected locally and no
            // event is posted.
            if(roleByRoleId != null) {
                roleByRoleId.f_vest = vest;
                RoleStorage.getInstance().addOrUpdate(roleByRoleId);
                // Any vest value other than 1, such as 0, posts ON_ROLE_CHANGE_NOVEST with the
                // updated role.
                if(roleByRoleId.f_vest != 1) {
                    EventCenter.getInstance().postEvent(EventId.ON_ROLE_CHANGE_NOVEST, roleByRoleId);
                }
            }
        }
        return 0;
    }
}
