package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Saves or unsaves a group for a role and mirrors the choice in local storage.
 */
public class SaveGroupNetScene extends BaseNetScene {

    private Map<String, Object> params;
    private long groupId;
    private long roleId;
    private int gameId;
    private boolean save;

    public SaveGroupNetScene(long roleId, long groupId, boolean save) {
        params = new HashMap<>();
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo != null ? platformAccountInfo.userId : "");
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        this.groupId = groupId;
        this.roleId = roleId;
        this.save = save;
        if (this.save) {
            params.put("save", 1);
        } else {
            params.put("save", 0);
        }

        // gameId comes from the locally stored role. If no role is found, it stays 0 and the ship
        // lookup uses game 0.
        Role role = RoleManager.getInstance().getRoleByRoleId(this.roleId);
        if (role != null) {
            gameId = role.f_gameId;
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/saveselfgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        // Local state is updated only when the server reports success.
        if (retCode != 0 || iRetCode != 0) {
            return 0;
        }
        GameRoleShip ship = GameRoleShipStorage.getInstance().getShip(gameId, groupId);
        if (ship != null) {
            if (save) {
                // Group ship type 0 marks the group as saved and 1 as unsaved. The group's
                // friendships use 7 and 8 respectively.
                ship.f_type = 0;
            } else {
                ship.f_type = 1;
            }
            GameRoleShipStorage.getInstance().addOrUpdate(ship);
        }

        List<RoleFriendShip> roleFriendShipList = RoleFriendShipManager.getInstance().getShipByContact(groupId);
        if (roleFriendShipList != null && roleFriendShipList.size() > 0) {
            for (RoleFriendShip roleFriendShip : roleFriendShipList) {
                if (save) {
                    roleFriendShip.f_type = 7;
                } else {
                    roleFriendShip.f_type = 8;
                }
            }
            RoleFriendShipStorage.getInstance().addOrUpdateList(roleFriendShipList);
        }

        return 0;
    }
}
