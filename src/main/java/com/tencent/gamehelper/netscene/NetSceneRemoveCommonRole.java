/*
 * Adds or removes a common role for a game through the role-flag path, then updates local storage
 * to match. add equal to 1 stores the returned role and sends follow-up scenes to refresh related
 * data. add equal to 0 deletes the matching local role and its friendships. Local changes happen
 * only when both the outer and inner codes are 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetSceneRemoveCommonRole extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    private int gameId;
    private String uin;
    /**
     * Drives which branch parseResult takes; values other than 0 or 1 leave local data untouched.
     */
    private int addFlag;

    public NetSceneRemoveCommonRole(int gameId, long roleId, String uin, String roleName, int add, int areaId, int serverId, String level) {

        // userId and token are read here, once, and sent with the request.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("uin", uin);
        params.put("roleName", roleName);
        params.put("add", add);
        params.put("areaId", areaId);
        params.put("serverId", serverId);
        params.put("level", level);

        this.gameId = gameId;
        this.uin = uin;
        addFlag = add;
    }

    @Override
    protected String getCmdPath() {
        return "/game/setroleadd";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }


    @Override
    protected int parseResult(int iRet, int iRetCode, String strMsg, JSONObject jsonRsp) {
        if (iRet == 0 && iRetCode == 0) {
            if (addFlag == 1) {
                // The new role is taken from the response's "data" object; if it is absent nothing
                // is stored.
                JSONObject dataRoles = jsonRsp.optJSONObject("data");
                if (dataRoles != null) {
                    try {
                        Role role = Role.parseRole(dataRoles);
                        if (role != null) {
                            List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameId);
                            if (roleList != null) {
                                // Places the new role after the existing roles, e.g. three stored
                                // roles give order 3. If no list exists, the order keeps whatever
                                // parseRole set.
                                role.f_order = roleList.size();
                            }
                            role.f_gameId = gameId;
                            role.f_gameName = GameManager.getInstance().getGameNameById(gameId);
                            RoleStorage.getInstance().addOrUpdate(role);

                            GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                            // Chat games resend the chat role list, while role-only games resend
                            // the role list. In both cases a uin sync for the game follows.
                            if (gameItem.f_chat) {
                                ChatRolesScene chatRolesScene = new ChatRolesScene(gameId, true, true);
                                SceneCenter.getInstance().send(chatRolesScene);
                            } else if (gameItem.f_role) {
                                RoleRefreshEvent refreshEvent = new RoleRefreshEvent(gameId, gameItem.f_gameName);
                                SceneCenter.getInstance().send(refreshEvent);
                            }

                            GameUinSyncScene gameUinSyncScene = new GameUinSyncScene(gameId);
                            SceneCenter.getInstance().send(gameUinSyncScene);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (addFlag == 0) {
                JSONObject dataRoles = jsonRsp.optJSONObject("data");
                if (dataRoles != null) {
                    // The removal is matched by the roleId the server returns, among local roles
                    // with this game and uin.
                    long roleId = StringUtils.getJsonLong(dataRoles, "roleId");
                    List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(gameId, uin);
                    for (Role r : roles) {
                        if (r.f_roleId == roleId) {
                            // Friendships tied to the role are deleted before the role itself; an
                            // empty or null list skips that step.
                            List<RoleFriendShip> roleFriendShipList = RoleFriendShipManager.getInstance().getShipByRole(roleId);
                            if (roleFriendShipList != null && roleFriendShipList.size() > 0) {
                                RoleFriendShipStorage.getInstance().delList(roleFriendShipList);
                            }
                            RoleStorage.getInstance().del(r);
                        }
                    }
                }
            }
        }
        // Always reports 0, whether or not anything changed locally.
        return 0;
    }
}
