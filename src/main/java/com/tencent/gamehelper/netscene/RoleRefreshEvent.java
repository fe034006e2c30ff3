/*
 * Fetches the user's role list for one game and makes local role storage match it. The constructor
 * sets a per-user, per-game preference flag from 0 to 1 when requesting. A successful response
 * sets that flag to 2 and marks the game as having fetched roles. Parsed roles are then saved, and
 * local roles the server no longer lists are deleted, along with local duplicates. Roles are
 * identified by a gameId||uin||roleId key.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleRefreshEvent extends BaseNetScene {

    /**
     * Holds userId, token and gameId; parseResult reads gameId back from here for the flag key.
     */
    private Map<String,Object> params = new HashMap<>();

    private int gameId;
    private String gameName;

    public RoleRefreshEvent(int gameId, String gameName) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        this.params.put("userId", account.userId);
        this.params.put("token", account.token);
        this.params.put("gameId", gameId);
        this.gameId = gameId;
        this.gameName = gameName;

        // The flag is only raised from 0, so an existing value of 1 or 2 is left as it is.
        if (GlobalPreferences.getInstance().getInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameId) == 0) {
            // 本地没有角色, 标记正在请求角色
            GlobalPreferences.getInstance().putInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameId, 1);
        }

    }

    @Override
    protected String getCmdPath() {
        return "/game/roles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int iRet, int iRetCode, String strMsg, JSONObject jsonRsp) {
        if (iRet == 0 && iRetCode == 0) {
            // The key is built from params' gameId, the same value as the gameId field, so it
            // matches the key set in the constructor.
            GlobalPreferences.getInstance().putInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + params.get("gameId"), 2);
            GlobalPreferences.getInstance().putBoolean("GAME_HAS_GET_ROLE_" + gameId, true);
            List<Role> userRoles = new ArrayList<>();
            Set<String> sets = new HashSet<>();
            try {
                JSONArray array = jsonRsp.getJSONArray("data");
                int lens = array.length();
                // A JSONException stops parsing at the failing entry. Roles parsed so far are
                // still saved, and later local roles are treated as missing from the server.
                for (int i = 0; i < lens; i++) {
                    JSONObject jo = array.getJSONObject(i);
                    Role role = Role.parseRole(jo);
                    if (role != null) {
                        String mapKey;
                        // The order is the array index, so entries that parse to null leave gaps,
                        // e.g. orders 0 and 2.
                        role.f_order = i;
                        role.f_gameId = gameId;
                        role.f_gameName = gameName;
                        userRoles.add(role);
                        mapKey = role.f_gameId + "||" + role.f_uin + "||" + role.f_roleId;
                        sets.add(mapKey);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RoleStorage.getInstance().addOrUpdateList(userRoles);

            // Read after addOrUpdateList, so it already includes the roles just saved.
            List<Role> localRoles = RoleManager.getInstance().getRolesByGameId(gameId);
            if (localRoles != null) {
                // 删除本地游戏角色列表里有，服务器数据里没有的。
                List<Role> delRoles = new ArrayList<>();
                for (Role r : localRoles) {
                    String mapKey = r.f_gameId + "||" + r.f_uin + "||" + r.f_roleId;
                    // Any local role whose key the server did not return is removed.
                    if (!sets.contains(mapKey)) {
                        delRoles.add(r);
                    }
                }
                if (delRoles.size() > 0) {
                    RoleStorage.getInstance().delList(delRoles);
                }

                // 删除重复的
                Set<String> seenKeys = new HashSet<>();
                List<Role> psRoles = new ArrayList<>();
                // This scans the full local list again, including roles just deleted above. The
                // first role with each key is kept and later copies are removed.
                for (Role r : localRoles) {
                    String mapKey = r.f_gameId + "||" + r.f_uin + "||" + r.f_roleId;
                    if (seenKeys.contains(mapKey)) {
                        psRoles.add(r);
                    } else {
                        seenKeys.add(mapKey);
                    }
                }
                if (psRoles.size() > 0) {
                    RoleStorage.getInstance().delList(psRoles);
                }
            }

            return iRet;
        }
        // Returns the outer code unchanged; local data is touched only when both codes are 0.
        return iRet;
    }
}
