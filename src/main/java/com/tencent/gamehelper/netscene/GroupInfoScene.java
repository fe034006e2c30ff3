/*
 * Requests one group's details from "/game/groupinfo" in one of two modes, set by the constructor.
 * The one-argument form only stores the group's contact. The three-argument form also records the
 * group's link to the given role, its tie to that role's game and the group's member list. In
 * member mode, parseResult first calls saveGroupInfo, which fills the shared groupContact and
 * groupShip fields. It then calls saveGroupMembers, which reads those fields for every member and
 * passes all parsed contacts and membership rows to GroupMemberShipManager in one batch. Errors on
 * single entries are caught and printed, so the remaining entries still go through.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//群信息
public class GroupInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    private Contact groupContact;
    private long groupId;
    private long roleId;
    private int gameId = 0;
    private RoleFriendShip groupShip;
    private boolean isAdmin;
    /**
     * Selects the branch in parseResult. Only the three-argument constructor sets it to true.
     */
    private boolean fetchMembers;

    //加载群信息
    public GroupInfoScene(long groupId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no platform account, an empty userId is sent instead of failing here.
        params.put("userId", info == null?"":info.userId);
        params.put("groupId", groupId);
        fetchMembers = false;
    }

    //加载群成员
    public GroupInfoScene(long groupId, long roleId, boolean isAdmin) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        this.roleId = roleId;
        params.put("userId", info == null?"":info.userId);
        params.put("groupId", groupId);
        this.groupId = groupId;
        this.isAdmin = isAdmin;

        fetchMembers = true;
        RoleManager roleManager = RoleManager.getInstance();
        Role role = roleManager.getRoleByRoleId(roleId);
        // When RoleManager does not know the role, gameId stays 0, and saveGroupInfo then skips
        // writing the game-role link.
        if(role != null) {
            this.gameId = role.f_gameId;
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/groupinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        // A nonzero errType or errCode, or null data, skips all storage. The method returns 0
        // whatever the outcome.
        if(errType == 0 && errCode == 0 && data != null) {
            JSONObject dataJson = data.optJSONObject("data");
            if(dataJson != null) {
                if(!fetchMembers) {
                    JSONObject jsonContact = dataJson.optJSONObject("info");
                    if(jsonContact != null) {
                        long groupId = jsonContact.optLong("groupId");
                        // optLong gives 0 when "groupId" is absent, so an info block without a
                        // positive group id is ignored.
                        if(groupId > 0) {
                            ContactStorage.getInstance().addOrUpdate(Contact.parseGroupContact(jsonContact));
                        }
                    }
                }else {
                    JSONObject jsonContact = dataJson.optJSONObject("info");
                    JSONArray jsonArray = dataJson.optJSONArray("members");
                    // Order matters: saveGroupInfo sets groupContact and groupShip, which
                    // saveGroupMembers reads for every member.
                    saveGroupInfo(jsonContact);
                    saveGroupMembers(jsonArray);
                }
            }
        }
        return 0;
    }

    private void saveGroupInfo(JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }
        long groupId = jsonObject.optLong("groupId");
        if(groupId > 0) {
            try {
                groupContact = Contact.parseGroupContact(jsonObject);
                // Links the requesting role to this group using the isAdmin flag. This link is not
                // saved here. saveGroupMembers stores it only when that role shows up in the
                // member list.
                groupShip = RoleFriendShip.getGroupShip(groupContact, roleId, isAdmin);
                ContactStorage.getInstance().addOrUpdate(groupContact);

                if(gameId > 0) {
                    GameRoleShip gameRoleShip = new GameRoleShip();
                    gameRoleShip.f_belongToGameId = gameId;
                    gameRoleShip.f_roleId = groupContact.f_roleId;
                    gameRoleShip.f_order = 0;
                    // Non-admins get type 1 and admins get type 0. f_order is always 0 for this
                    // single link.
                    gameRoleShip.f_type = !isAdmin ? 1 : 0;
                    GameRoleShipStorage.getInstance().addOrUpdate(gameRoleShip);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveGroupMembers(JSONArray jsonArray) {
        if(jsonArray == null) {
            return;
        }

        int l = jsonArray.length();

        // For an empty array, updateGroupMemberAndGroupMemberShip is never called, so this reply
        // writes no membership at all.
        if(l == 0) {
            return;
        }

        List<Contact> contacts = new ArrayList<>();
        List<GroupMemberShip> groupMemberShips = new ArrayList<>();
        for(int i = 0; i < l; i++) {
            JSONObject jsonContact = null;

            try {
                jsonContact = jsonArray.getJSONObject(i);
                Contact contact = Contact.parseContact(jsonContact);
                if(contact != null) {
                    contacts.add(contact);

                    GroupMemberShip groupMemberShip = new GroupMemberShip();
                    groupMemberShip.f_roleId = contact.f_roleId;
                    groupMemberShip.f_belongToGroupId = groupId;
                    // f_order keeps the server's array index. A failed entry therefore leaves a
                    // gap: if entry 1 throws, the saved orders are 0 and 2.
                    groupMemberShip.f_order = i;
                    groupMemberShip.f_type = 0;
                    groupMemberShips.add(groupMemberShip);

                    RoleManager roleManager = RoleManager.getInstance();
                    // Other roles held by this account that appear as members get their own link,
                    // built from groupContact. The requesting role instead stores the groupShip
                    // made in saveGroupInfo. Members that RoleManager does not contain get no
                    // link.
                    if(roleManager.containsRole(contact.f_roleId) && contact.f_roleId != roleId) {
                        RoleFriendShip roleFriendShip = RoleFriendShip.getGroupShip(groupContact, contact.f_roleId, isAdmin);
                        RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip);
                    }else if(contact.f_roleId == roleId){
                        RoleFriendShipStorage.getInstance().addOrUpdate(groupShip);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses the groupId kept by the member-mode constructor and sends every member parsed
        // without error.
        GroupMemberShipManager.getInstance().updateGroupMemberAndGroupMemberShip(groupId, contacts, groupMemberShips);
    }
}
