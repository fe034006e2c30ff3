/*
 * Fetches one role's group list from "/game/groups" and syncs local storage with it. parseResult
 * turns each entry into a group contact and a role-group link ordered by server position, then
 * saves both lists. Next, it deletes stored small-group links for the role that the reply no
 * longer contains and asks ContactManager to load members for the returned groups. Finally, it
 * rewrites the game links for groups counted as self groups and deletes stored self-group game
 * links that were not rebuilt. Errors on single entries are caught and printed, so one bad entry
 * only drops itself.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

//群列表
public class GroupListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private Role role;

    public GroupListScene(Role role){
        this.role = role;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();;
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("uin", role.f_uin);
        params.put("areaId", role.f_areaId);
        params.put("serverId", role.f_serverId);
        params.put("roleId", role.f_roleId);
        // apiVersion is fixed at 3 for every request from this scene.
        params.put("apiVersion", 3);
    }

    @Override
    protected String getCmdPath() {
        return "/game/groups";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        // On an error reply nothing is saved or deleted. The result is always 0.
        if(errType == 0 && errCode == 0) {
            //群信息
            ArrayList<Contact> listContact = new ArrayList<>();
            ArrayList<RoleFriendShip> listShip = new ArrayList<>();
            List<Long> selfGroupList = new ArrayList<>();

            JSONArray jsonArray = data.optJSONArray("data");
            if(jsonArray != null) {
                int l = jsonArray.length();
                for(int i = 0; i < l; i++) {
                    JSONObject jsonContact = null;

                    try {
                        jsonContact = jsonArray.getJSONObject(i);
                        Contact contact = Contact.parseGroupContact(jsonContact);
                        if(contact != null) {
                            listContact.add(contact);

                            // Every returned group is linked with the admin flag set to true. The
                            // link's order is then overwritten with the entry's index in the
                            // reply.
                            RoleFriendShip groupShip = RoleFriendShip.getGroupShip(contact, role.f_roleId, true);
                            groupShip.f_order = i;
                            listShip.add(groupShip);
                            // Only groups whose link type passes isSelfGroup get a game link
                            // further down.
                            if(RoleFriendShip.isSelfGroup(groupShip.f_type)){
                                selfGroupList.add(contact.f_roleId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //保存或更新群
                ContactStorage.getInstance().addOrUpdateList(listContact);
                //保存或更新群与角色的关系
                RoleFriendShipStorage.getInstance().addOrUpdateList(listShip);

                //如果本地已经存在但请求没有返回的群dbGroups-netGroups 则删除
                Set<String> keys = new HashSet<String>();
                List<RoleFriendShip> ownerGroups = new ArrayList<RoleFriendShip>();
                for(RoleFriendShip netRoleFriendShip : listShip){
                    // A key joins f_roleId and f_belongToRoleId with an underscore, so ids 100 and
                    // 7 give "100_7". A stored link matches a returned one only when both ids
                    // match.
                    String k = netRoleFriendShip.f_roleId+"_"+netRoleFriendShip.f_belongToRoleId;
                    keys.add(k);
                }
                List<RoleFriendShip> roleGroups = RoleFriendShipManager.getInstance().getSmallGroupByRole(role.f_roleId);
                for(RoleFriendShip dbRoleFriendShip : roleGroups) {
                    String k = dbRoleFriendShip.f_roleId+"_"+dbRoleFriendShip.f_belongToRoleId;
                    // Stored links missing from the reply are deleted, except those with f_type 8,
                    // which are always kept.
                    if(!keys.contains(k) && dbRoleFriendShip.f_type != 8) {
                        ownerGroups.add(dbRoleFriendShip);
                    }
                }
                if(ownerGroups.size() > 0) {
                    RoleFriendShipStorage.getInstance().delList(ownerGroups);
                }

                //获取群成员
                ContactManager.getInstance().getGroupMemberForNet(listContact, listShip, role);

                //与游戏关系
                List<GameRoleShip> listGameRole = new ArrayList<>();
                Set<String> listOwnerGames = new HashSet<>();
                for(int i = 0; i < selfGroupList.size(); i++){
                    long groupId = selfGroupList.get(i);
                    final GameRoleShip ownerGame = new GameRoleShip();
                    ownerGame.f_belongToGameId = role.f_gameId;
                    ownerGame.f_roleId = groupId;
                    ownerGame.f_type = 0;
                    // Order counts only self groups. If the tenth entry in the reply is the third
                    // self group, it gets order 2.
                    ownerGame.f_order = i;
                    listGameRole.add(ownerGame);
                    String k = ownerGame.f_belongToGameId+"_"+ownerGame.f_roleId;
                    // Keys are "gameId_groupId", which is the same form used to compare the stored
                    // game links below.
                    listOwnerGames.add(k);
                }

                //保存或更新我的群与游戏的关系
                GameRoleShipStorage.getInstance().addOrUpdateList(listGameRole);

                //本地数据与net差异
                List<GameRoleShip> ownerSelfGroups = GameRoleShipStorage.getInstance().getSelfGroupShipByGameId(role.f_gameId);
                // The stored lookup takes only the game id. Any stored self-group game link under
                // this game whose key was not built from this reply ends up in the delete list.
                List<GameRoleShip> netOwnerSelfGroups = new ArrayList<GameRoleShip>();
                for(GameRoleShip gameRoleShip : ownerSelfGroups) {
                    String k = gameRoleShip.f_belongToGameId+"_"+gameRoleShip.f_roleId;
                    if(!listOwnerGames.contains(k)) {
                        netOwnerSelfGroups.add(gameRoleShip);
                    }
                }
                if(netOwnerSelfGroups.size() > 0) {
                    GameRoleShipStorage.getInstance().delList(netOwnerSelfGroups);
                }
            }
        }
        return 0;
    }
}
