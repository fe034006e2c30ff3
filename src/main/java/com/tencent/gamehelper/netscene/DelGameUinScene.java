/*
 * Unbinds a game account uin from the platform user for one game. When the server accepts,
 * parseResult deletes the stored Role for that game and uin, if there is one. It then refreshes
 * the game's chat roles or its role list, depending on the stored game flags. Unlike binding, no
 * GameUinSyncScene follows, and a game with neither flag gets no refresh.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelGameUinScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private String uin;

    public DelGameUinScene(int gameId, String uin) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        // gameId and uin are sent as strings, so a null uin is sent as the text "null".
        params.put("gameId", ""+ gameId);
        params.put("uin", ""+ uin);

        this.gameId = gameId;
        this.uin = uin;
    }

    @Override
    protected String getCmdPath() {
        return "/user/delgameuin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        // Local state changes only when both status and loginStatus are 0; the result is 0
        // regardless.
        if (status == 0) {
            if (loginStatus == 0) {
                Role role = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, uin);
                if (role != null) {
                    RoleStorage.getInstance().del(role);
                }
                GameItem item = GameStorage.getInstance().getItemByGameId(gameId);
                // 删除帐号后刷新我的群或者角色
                if (item != null) {
                    // Chat takes precedence: a game with both f_chat and f_role set only gets
                    // ChatRolesScene.
                    if (item.f_chat) {
                        ChatRolesScene scene = new ChatRolesScene(item.f_gameId, true, true);
                        SceneCenter.getInstance().send(scene);
                    } else if (item.f_role) {
                        RoleRefreshEvent event = new RoleRefreshEvent(item.f_gameId, item.f_gameName);
                        SceneCenter.getInstance().send(event);
                    }
                }
            }
        }
        return 0;
    }
}
