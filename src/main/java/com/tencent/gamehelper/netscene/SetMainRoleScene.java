/*
 * Tells the server which role of a game is the main one. On success it moves the local main-role
 * and main-account flags to match, persists the changed roles, reports the switch, and triggers a
 * refresh of the game's chat-role or role list. gameId, roleId and uin are kept as fields because
 * parseResult needs them to find the new main role and account locally.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetMainRoleScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    private int gameId;
    private long roleId;
    /**
     * uin is not sent to the server; it only selects, locally, the account and role that become
     * main.
     */
    private String uin;

    public SetMainRoleScene(int gameId, long roleId, String uin) {
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        this.gameId = gameId;
        this.roleId = roleId;
        this.uin = uin;
    }

    @Override
    protected String getCmdPath() {
        return "/game/setmainrole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if (errCode == 0 && errSubCode == 0) {
            //先把老的主角色和主账号置为非主，找到新的主角色和主账号置为主，写数据库

            //老的主角色置为非主
            List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameId);
            // If several roles are flagged as main, the last one in list order is taken as the old
            // one.
            Role oldMainRole = null;
            for (Role r : roleList) {
                if (r.f_isMainRole) {
                    oldMainRole = r;
                }
            }
            if (oldMainRole != null) {
                oldMainRole.f_isMainRole = false;
            }
            //老的主账号置为非主
            Role oldMainAccount = RoleManager.getInstance().getMainAccountByGameId(gameId);
            if (oldMainAccount != null) {
                oldMainAccount.f_main = false;
            }
            //新的主角色置为主
            Role newMainRole = null;
            for (Role r : roleList) {
                // A role matches only when uin, roleId and gameId all agree. If none matches, no
                // role becomes main, but the old one has already been cleared.
                if (TextUtils.equals(r.f_uin, uin) && r.f_roleId == roleId
                        && r.f_gameId == gameId) {
                    newMainRole = r;
                }
            }
            if (newMainRole != null) {
                newMainRole.f_isMainRole = true;
            }
            //新的主账号置为主
            List<Role> accountList = RoleManager.getInstance().getAccountsByGameId(gameId);
            Role newMainAccount = null;
            for (Role r : accountList) {
                // Only the uin decides the new main account, and the last match wins.
                if (TextUtils.equals(r.f_uin, uin)) {
                    newMainAccount = r;
                }
            }
            if (newMainAccount != null) {
                newMainAccount.f_main = true;
            }
            // The same Role object can be added twice, for example when the old and new main role
            // are one object. It carries its final flags both times.
            List<Role> updateList = new ArrayList<>();
            if (oldMainRole != null) {
                updateList.add(oldMainRole);
            }
            if (oldMainAccount != null) {
                updateList.add(oldMainAccount);
            }
            if (newMainRole != null) {
                updateList.add(newMainRole);
            }
            if (newMainAccount != null) {
                updateList.add(newMainAccount);
            }
            //数据打点，角色/账号切换
            GameStatReporter.reportRoleChange20417(oldMainAccount, newMainAccount);

            RoleStorage.getInstance().updateList(updateList);

            //通知列表刷新
            GameItem gameitem= GameStorage.getInstance().getItemByGameId(gameId);
            // Without a stored game item no refresh is sent, although the role flags are already
            // saved.
            if(gameitem==null)
            {
                return 0;
            }
            // Chat-enabled games get a chat-role request; otherwise games with f_role get a
            // refresh event; games with neither get nothing.
            if(gameitem.f_chat)
            {
                ChatRolesScene chatRolesScene = new ChatRolesScene(gameitem.f_gameId, false, false);
                SceneCenter.getInstance().send(chatRolesScene);
            }else if(gameitem.f_role){
                RoleRefreshEvent roleRefreshEvent = new RoleRefreshEvent(gameitem.f_gameId, gameitem.f_gameName);
                SceneCenter.getInstance().send(roleRefreshEvent);
            }

        }
        return 0;
    }
}
