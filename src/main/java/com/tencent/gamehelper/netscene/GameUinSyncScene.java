/*
 * Fetches every game account bound to the user for one game and makes local Role storage match it.
 * parseResult makes two passes over the response array. The first pass builds or updates a Role
 * for each entry with a non-empty uin and saves them in one batch. The second pass removes each
 * response uin from a map of the locally stored accounts, and whatever remains in the map is
 * deleted. AddGameUinScene sends this scene after a bind, either directly or once a chat-role or
 * role refresh completes.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUinSyncScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;

    public GameUinSyncScene(int gameId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", ""+ gameId);

        this.gameId = gameId;
    }

    @Override
    protected String getCmdPath() {
        return "/user/gameuin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        if (status == 0) {
            if (loginStatus == 0) {
                ArrayList<Role> accounts = new ArrayList<>();
                try {
                    // If "data" is missing or not an array, getJSONArray throws and nothing is
                    // saved. If a later element fails, the roles parsed before it are still saved.
                    JSONArray arr = data.getJSONArray("data");
                    for (int i = 0, size = arr.length(); i < size; i++) {
                        JSONObject account = arr.getJSONObject(i);
                        if (!TextUtils.isEmpty(account.optString("uin"))) {
                            // Reusing the stored Role keeps any fields this loop does not
                            // overwrite.
                            Role role = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, account.optString("uin"));
                            if (role == null) {
                                role = new Role();
                            }
                            role.f_uin = account.optString("uin");
                            role.f_roleId = -1;
                            role.f_gameId = gameId;
                            role.f_gameName = GameManager.getInstance().getGameNameById(role.f_gameId);
                            role.f_main = account.optBoolean("isMainUin");
                            role.f_roleIcon = account.optString("icon");
                            // 1 = QQ account, 2 = WeChat account
                            role.f_accountType = ViewUtils.isQqAccount(role.f_uin) ? 1 : 2;
                            role.f_roleName = account.optString("nickname");
                            accounts.add(role);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (accounts.size() > 0) {
                    RoleStorage.getInstance().addOrUpdateList(accounts);
                }

                // Stored accounts are keyed by uin. If two stored roles share a uin, only the last
                // one enters the map and can be deleted.
                List<Role> roles = RoleManager.getInstance().getAccountsByGameId(gameId);
                Map<String, Role> rolesMap = new HashMap<>();
                for (Role role : roles) {
                    rolesMap.put(role.f_uin, role);
                }

                // Example: stored uins A, B and C with response uins A and C leave B in the map,
                // so B's Role is deleted. If "data" cannot be read here, the exception skips
                // deletion entirely, so an unreadable response removes no stored accounts.
                try {
                    JSONArray arr = data.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject account = arr.getJSONObject(i);
                        String uin = account.optString("uin");
                        if (rolesMap.containsKey(uin)) {
                            rolesMap.remove(uin);
                        }
                    }
                    if (!rolesMap.isEmpty()) {
                        for (Map.Entry<String, Role> entry : rolesMap.entrySet()) {
                            Role role = entry.getValue();
                            if (role != null) {
                                RoleStorage.getInstance().del(role);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the server status rather than 0.
        return status;
    }
}
