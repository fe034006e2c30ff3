/*
 * Fetches the current account's roles and chat groups for one game and brings local storage in
 * line with the server's answer. The constructor builds the request and raises a per-user,
 * per-game preference flag from 0 to 1. On success parseResult sets that flag to 2, then does its
 * work in a fixed order. It stores the group contacts first, because the role loop looks them up.
 * It then stores the roles and their group relationships, deletes local roles and relationships
 * the server no longer lists, rebuilds the game's self-built group records from the first role,
 * and can send follow-up offline-message scenes. On failure the same instance re-sends itself,
 * with a one-second pause before each try, up to three times.
 */
package com.tencent.gamehelper.netscene;

import android.os.SystemClock;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRolesScene extends BaseNetScene {

    /**
     * Request body sent for this scene; parseResult later reads "gameId" back from it to build the
     * preference key.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    private boolean notifyGroupChanged = false;
    private boolean syncChatMessages = false;
    /**
     * Shared by every resend of this same object, so it caps the number of extra attempts at three
     * in total, not three per attempt.
     */
    private int retryLeft = 3;
    private int gameId;
    private String gameName;

    public ChatRolesScene(int gameId, boolean notifyGroupChanged, boolean syncChatMessages){
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
        params.put("apiVersion", 5);
        this.gameId = gameId;
        this.gameName = GameManager.getInstance().getGameNameById(gameId);
        this.notifyGroupChanged = notifyGroupChanged;
        this.syncChatMessages = syncChatMessages;

        // Only a stored value of 0 is raised to 1. A value of 2, written after a successful parse,
        // is left as it is, so building a new scene does not move the flag back.
        int status = GlobalPreferences.getInstance().getInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameId);
        if (status == 0) {
            GlobalPreferences.getInstance().putInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameId, 1);
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/chatroles";
    }
    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int getTimeoutMs() {
        return 30 * 1000; // 30秒超时
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject retJson) {
        // All three conditions must hold; an error code or a missing body goes to the retry branch
        // below.
        if (errType == 0 && errCode == 0 && retJson != null) {
            GlobalPreferences.getInstance().putInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + params.get("gameId"), 2);
            GlobalPreferences.getInstance().putBoolean("GAME_HAS_GET_ROLE_" + gameId, true);
            JSONObject data = retJson.optJSONObject("data");
            if (data != null) {
                // 分组信息
                JSONArray groups = data.optJSONArray("groups");
                // Keyed by each group contact's f_roleId. A role's chat group id only produces a
                // relationship if the same response also listed that group under "groups".
                Map<Long, Contact> groupMap = new HashMap<>();
                List<Long> selfGroupIds = new ArrayList<>();
                if (groups != null && groups.length() > 0) {
                    for (int i = 0; i < groups.length(); i++) {
                        // Each entry is wrapped on its own, so a malformed group is skipped
                        // without stopping the rest.
                        try {
                            JSONObject jo = groups.optJSONObject(i);
                            if (jo != null) {
                                JSONObject info = jo.optJSONObject("info");
                                if (info != null) {
                                    Contact contact = Contact.parseGroupContact(info);
                                    ContactStorage.getInstance().addOrUpdate(contact);
                                    groupMap.put(contact.f_roleId, contact);
                                }
                            }
                        }catch (Exception e){
                        }
                    }
                }
                // 用户信息
                JSONArray roles = data.optJSONArray("roles");
                List<Role> list = new ArrayList<>();
                if (roles != null && roles.length() > 0) {
                    for (int i = 0; i < roles.length(); i++) {
                        try {
                            JSONObject jo = roles.optJSONObject(i);
                            if (jo != null) {
                                Role role = Role.parseRole(jo);
                                if (role != null) {
                                    role.f_gameId = gameId;
                                    role.f_gameName = gameName;
                                    // f_order keeps the role's position in the server array, so
                                    // the first role returned gets order 0.
                                    role.f_order = i;
                                    list.add(role);

                                    List<RoleFriendShip> mAddShipList = new ArrayList<>();
                                    // Holds "f_roleId_f_belongToRoleId" keys for every
                                    // relationship the server gave this role; any local
                                    // small-group relationship whose key is missing is deleted
                                    // below.
                                    Set<String> totalRoleShips = new HashSet<>();
                                    List<Long> chatGroupIdList = role.getChatGroupIdList();
                                    if (chatGroupIdList != null && chatGroupIdList.size() > 0) {
                                        for (int j = 0; j < chatGroupIdList.size(); j++) {
                                            Contact contact = groupMap.get(chatGroupIdList.get(j));
                                            if (contact != null) {
                                                RoleFriendShip friendShip = RoleFriendShip.getGroupShip(contact, role.f_roleId, true);
                                                // j is the position in the role's chat group id
                                                // list, so stored relationship order follows the
                                                // server's list.
                                                friendShip.f_order = j;
                                                mAddShipList.add(friendShip);
                                                totalRoleShips.add(friendShip.f_roleId + "_" + friendShip.f_belongToRoleId);
                                                // 记录自建群
                                                if (i == 0 && RoleFriendShip.isSelfGroup(friendShip)) {
                                                    selfGroupIds.add(contact.f_roleId);
                                                }
                                            }
                                        }
                                    }
                                    // 删除多余的角色群关系
                                    List<RoleFriendShip> roleAllSmallGroup = RoleFriendShipManager.getInstance().getSmallGroupByRole(role.f_roleId);
                                    List<RoleFriendShip> deleteShips = new ArrayList<>();
                                    if(roleAllSmallGroup != null) {
                                        for (RoleFriendShip item : roleAllSmallGroup) {
                                            // Relationships with f_type 8 are kept even when the
                                            // server no longer lists them.
                                            if (!totalRoleShips.contains(item.f_roleId + "_" + item.f_belongToRoleId) && item.f_type != 8) { // 删除本地多余的数据
                                                deleteShips.add(item);
                                            }
                                        }
                                    }
                                    if (deleteShips.size() > 0) {
                                        // Stale relationships are removed before the fresh list is
                                        // written, so a relationship the server still lists is
                                        // re-added by the next call rather than lost.
                                        RoleFriendShipStorage.getInstance().delList(deleteShips);
                                    }
                                    RoleFriendShipStorage.getInstance().addOrUpdateList(mAddShipList);
                                }
                            }
                        }catch (Exception e){
                        }
                    }
                }
                // Roles are saved only when at least one was parsed; the stale check below still
                // runs when none were.
                if (list.size() > 0) {
                    RoleStorage.getInstance().addOrUpdateList(list);
                }
                // 删除本地多余的用户
                Set<Long> totalRoleIds = new HashSet<>(); // 所有绑定的角色集合
                List<Role> staleRoles = new ArrayList<>();
                for (Role role : list) {
                    totalRoleIds.add(role.f_roleId);
                }
                List<Role> bindRoleByGameId = RoleManager.getInstance().getRolesByGameId(gameId);
                // Any role stored for this game but absent from the response is stale. For
                // example, local roles 1, 2 and 3 with a response of 1 and 3 leave role 2 to be
                // deleted. An empty response marks every local role of the game stale.
                for (Role bindRole : bindRoleByGameId) {
                    if (!totalRoleIds.contains(bindRole.f_roleId)) {
                        staleRoles.add(bindRole);
                    }
                }
                // 删除多余用户和与之相关的远程群关系
                if (staleRoles.size() > 0) {
                    RoleStorage.getInstance().delList(staleRoles);
                    for(Role role : staleRoles) {
                        // Uses getShipByRole, so all of a stale role's relationships are dropped,
                        // not only its small-group ones.
                        List<RoleFriendShip> roleShips = RoleFriendShipManager.getInstance().getShipByRole(role.f_roleId);
                        if(roleShips != null && roleShips.size() > 0) {
                            RoleFriendShipStorage.getInstance().delList(roleShips);
                        }
                    }
                }
                // 更新所有自建群信息
                List<GameRoleShip> gameShipList = new ArrayList<>();
                Set<String> totalGameShips = new HashSet<>(); // 所有自建群集合
                // Rebuilds records in the order collected. For example, self groups [A, B] become
                // type-0 records with order 0 and 1 for this game.
                for(int i = 0; i < selfGroupIds.size(); i++) {
                    long roleId = selfGroupIds.get(i);
                    GameRoleShip item = new GameRoleShip();
                    item.f_belongToGameId = gameId;
                    item.f_roleId = roleId;
                    item.f_type = 0;
                    item.f_order = i;
                    gameShipList.add(item);
                    totalGameShips.add(item.f_belongToGameId + "_" + item.f_roleId);
                }
                GameRoleShipStorage.getInstance().addOrUpdateList(gameShipList);
                // 删除本地多余的自建群
                List<GameRoleShip> gameAllShipList = GameRoleShipStorage.getInstance().getSelfGroupShipByGameId(gameId);
                List<GameRoleShip> deleteGameShipList = new ArrayList<>();
                for(GameRoleShip item : gameAllShipList) {
                    if (!totalGameShips.contains(item.f_belongToGameId + "_" + item.f_roleId)) { // 删除本地多余的数据
                        deleteGameShipList.add(item);
                    }
                }
                if (deleteGameShipList.size() > 0) {
                    GameRoleShipStorage.getInstance().delList(deleteGameShipList);
                }
                // A general offline-message fetch is sent only when the caller asked for it.
                if(notifyGroupChanged) {
                    // 拉取离线消息
                    OfflineMessageNetScene netScene = new OfflineMessageNetScene();
                    SceneCenter.getInstance().send(netScene);
                }
                if(syncChatMessages) {
                    // 拉取离线群组消息
                    GameItem item = GameManager.getInstance().getGameItemById(gameId);
                    // Group message sync runs only when the game is known and its item has f_chat
                    // set.
                    if(item != null && item.f_chat) {
                        Set<Long> set = new HashSet<Long>();
                        List<Role> gameRoles = RoleManager.getInstance().getRolesByGameId(item.f_gameId);
                        boolean hasRole = false;
                        if(gameRoles != null) {
                            for(Role role : gameRoles) {
                                // Reads storage after the updates above, so the collected group
                                // ids reflect this response.
                                List<RoleFriendShip> groupShips = RoleFriendShipManager.getInstance().getSmallAndSelfGroupByRole(role.f_roleId);
                                if(groupShips != null && groupShips.size() > 0) {
                                    hasRole = true;
                                    for(RoleFriendShip group : groupShips) {
                                        set.add(group.f_roleId);
                                    }
                                }
                            }
                        }
                        // hasRole is true only if some role of the game has at least one small or
                        // self group. The request then starts from the highest message id already
                        // stored for those groups.
                        if(hasRole) {
                            long lastMsgId = MsgStorage.getInstance().getMaxMsgIdOnGroup(set);
                            OfflineGroupMessageNetScene netScene = new OfflineGroupMessageNetScene(item.f_gameId, lastMsgId);
                            SceneCenter.getInstance().send(netScene);
                        }
                    }
                }
            }
        }else {
            // 尝试重试3次，间隔1s
            if(retryLeft > 0) {
                // The counter is decremented before resending. The one-second sleep blocks the
                // thread that is running parseResult.
                retryLeft--;
                SystemClock.sleep(1000);
                SceneCenter.getInstance().send(this);
            }
        }
        // Returns 0 on every path, including failures and retries.
        return 0;
    }
}
