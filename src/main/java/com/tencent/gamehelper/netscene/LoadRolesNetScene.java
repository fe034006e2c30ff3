/*
 * Loads the account's roles for one game and makes local role storage match the server's list. On
 * success it marks the game as having fetched roles, parses each entry into a Role and saves the
 * roles with RoleStorage. It then deletes any local role for this game whose gameId||uin||roleId
 * key the server did not return. It returns errType rather than 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRolesNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();
    private int gameId;
    /**
     * gameId and gameName are kept as fields because parseResult stamps them onto every parsed
     * Role.
     */
    private String gameName;

    public LoadRolesNetScene(int gameId, String gameName, String uin){
        super();

        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", gameId);
        params.put("uin", uin);
        this.gameId = gameId;
        this.gameName = gameName;
    }

    @Override
    protected String getCmdPath() {
        return "/game/loadroles";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        if(errType == 0 && errCode == 0) {
            // The flag is set before parsing, so it becomes true even if the data array is absent
            // or malformed.
            GlobalPreferences.getInstance().putBoolean(
                    "GAME_HAS_GET_ROLE_" + gameId, true
            );

            ArrayList<Role> roleList = new ArrayList<>();
            Set<String> roleSet = new HashSet<>();

            try {
                JSONArray dataList = jsonObject.getJSONArray("data");
                int len = dataList.length();
                for(int k = 0; k < len; k++){
                    JSONObject info = dataList.getJSONObject(k);

                    Role role = Role.parseRole(info);
                    if(role != null){
                        // f_order is the index in the server array, so a skipped null role leaves
                        // a gap; for example, orders 0 and 2 with no 1.
                        role.f_order = k;
                        role.f_gameId = gameId;
                        role.f_gameName = gameName;

                        roleList.add(role);
                        // The key includes uin as well as gameId and roleId because roles of the
                        // same game can differ by uin.
                        roleSet.add(role.f_gameId + "||" + role.f_uin + "||" +role.f_roleId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RoleStorage.getInstance().addOrUpdateList(roleList);

            // 更新数据库之后
            // 查询本地有但是返回的结果中没有的, 就删除(需要注意的是, 除了游戏类型之外, uin也有区别)
            List<Role> localRoles = RoleManager.getInstance().getRolesByGameId(gameId);
            if(localRoles != null){
                List<Role> delList = new ArrayList<>();
                for(Role role : localRoles){
                    String key = role.f_gameId + "||" + role.f_uin + "||" +role.f_roleId;
                    // For example, if the server returns roles A and B and local storage holds A,
                    // B and C for this game, only C lands in delList.
                    if (!roleSet.contains(key)){
                        delList.add(role);
                    }
                }
                if(delList.size() > 0){
                    RoleStorage.getInstance().delList(delList);
                }
            }

        }
        return errType;
    }
}
