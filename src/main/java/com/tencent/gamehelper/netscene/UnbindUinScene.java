/*
 * Unbinds a game account uin, then brings the locally stored accounts in line with the account
 * list the server returns. parseResult groups the returned entries by gameId. For each game, it
 * deletes local accounts the server no longer lists, refreshes the main flag and icon of those it
 * still lists, and inserts listed uins that are missing locally. When a game's accounts were added
 * or removed, it sends a ChatRolesScene for that game.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解绑游戏账号
 */

public class UnbindUinScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UnbindUinScene(String uin) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // The platform account must be set, since userId and token are read from it without a null
        // check.
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        // Appending "" turns a null uin into the string "null".
        params.put("uin", uin + "");
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/user/unbinduin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType,int errCode, String msg,JSONObject retObject) {
        // Only a reply with both values 0 is processed. A null retObject or a missing data array
        // throws inside the try and is only logged.
        if (errorType == 0 && errCode == 0) {
            try {
                JSONArray jsonArray = retObject.getJSONArray("data");

                // 把所有游戏数据按照gameId分组
                Map<Integer, List<JSONObject>> gameRoleJsonArrayDic = new HashMap<Integer, List<JSONObject>>();
                // For example, entries with gameId 10, 10 and 20 yield {10: [a, b], 20: [c]};
                // games absent from the reply are not touched at all.
                for (int i = 0;i < jsonArray.length();i++) {
                    JSONObject contactJson = jsonArray.getJSONObject(i);
                    int gameId = contactJson.getInt("gameId");
                    if (!gameRoleJsonArrayDic.containsKey(gameId)) {
                        List<JSONObject> gameJsonArray = new ArrayList<JSONObject>();
                        gameJsonArray.add(contactJson);
                        gameRoleJsonArrayDic.put(gameId, gameJsonArray);
                    } else {
                        List<JSONObject> gameJsonArray = gameRoleJsonArrayDic.get(gameId);
                        gameJsonArray.add(contactJson);
                    }
                }

                // 分游戏处理
                Set<Integer> keySet = gameRoleJsonArrayDic.keySet();
                for (int gameId : keySet) {
                    boolean isContactChanged = false;
                    List<Role> localGameRoleList = RoleManager.getInstance().getAccountsByGameId(gameId);
                    List<JSONObject> remoteGameRoleList = gameRoleJsonArrayDic.get(gameId);

                    // 遍历本地帐号，判断服务器是否还存在
                    for (Role role : localGameRoleList) {
                        JSONObject remoteRole = null;
                        // The loop keeps the last remote entry whose uin matches, so duplicate
                        // uins resolve to the later entry.
                        for (JSONObject contactJson : remoteGameRoleList) {
                            String uin = contactJson.optString("uin");
                            if (!TextUtils.equals(role.f_uin, uin)) {
                                continue;
                            }
                            remoteRole = contactJson;
                        }

                        if (remoteRole == null) {
                            isContactChanged = true;

                            // 删除该帐号的所有角色
                            List<Role> existRoleList = RoleManager.getInstance().getRoleByGameIdAndUin(role.f_gameId, role.f_uin);
                            if (existRoleList != null && existRoleList.size() > 0) {
                                RoleStorage.getInstance().delList(existRoleList);
                            }

                            // 删除该帐号
                            RoleStorage.getInstance().del(role);
                        } else {
                            // 更新本地数据
                            boolean isMain = remoteRole.getBoolean("isMainUin");
                            // getBoolean and getString throw when the field is missing, and the
                            // catch below then skips this game and every later one.
                            String contactIcon = remoteRole.getString("icon");
                            role.f_main = isMain;
                            role.f_roleIcon = contactIcon;
                            RoleStorage.getInstance().update(role);
                        }
                    }

                    // 遍历服务器的帐号，判断新的帐号是否已保存本地数据库，如没保存需插入本地数据库
                    localGameRoleList = RoleManager.getInstance().getAccountsByGameId(gameId);
                    // The local list was re-read after the deletions above, so only uins that are
                    // still absent get inserted.
                    for (JSONObject contactJson : remoteGameRoleList) {
                        Role existContact = null;
                        for (Role role : localGameRoleList) {
                            String uin = contactJson.optString("uin");
                            if (!TextUtils.equals(role.f_uin, uin)) {
                                continue;
                            }

                            existContact = role;
                        }

                        // Entries with an empty uin are never inserted.
                        if (existContact == null && !TextUtils.isEmpty(contactJson.optString("uin"))) { // 本地数据库不存在
                            Role role = new Role();
                            role.f_uin = contactJson.optString("uin");
                            // New accounts get roleId -1 and take their game name from
                            // GameManager.
                            role.f_roleId = -1;
                            role.f_gameId = contactJson.getInt("gameId");
                            role.f_gameName = GameManager.getInstance().getGameNameById(role.f_gameId);
                            role.f_main = contactJson.getBoolean("isMainUin");
                            role.f_roleIcon = contactJson.getString("icon");
                            // The account type is 1 when ViewUtils treats the uin as a QQ account,
                            // and 2 otherwise.
                            role.f_accountType = ViewUtils.isQqAccount(role.f_uin) ? 1 : 2;
                            role.f_roleName = contactJson.optString("nickname");
                            RoleStorage.getInstance().add(role);

                            isContactChanged = true;
                        }
                    }

                    // 有帐号新增/删除则发送请求
                    if (isContactChanged) {
                        // At most one ChatRolesScene is sent per game, after both passes for that
                        // game finish.
                        SceneCenter.getInstance().send(new ChatRolesScene(gameId, false, false));
                    }
                }
            } catch (Exception e) {
                // An exception stops the remaining games, while changes already written for
                // earlier games stay in storage.
                e.printStackTrace();
            }
        }
        // The result is 0 whatever happened above.
        return 0;
    }
}
