/*
 * Fetches a role's chat groups from "/game/chatgroups" and brings local storage in line with the
 * reply. parseResult first compares the groupIds in the reply's attributeList with the list cached
 * on the Role, deletes relationships to groups that are no longer listed, and caches the new list.
 * It then turns each entry of "list", and the sub groups under its "subs", into Contact and
 * RoleFriendShip rows and saves them. It also drops custom group relationships the reply no longer
 * contains, and queues a Session for each listed group that carries create text and has not had
 * one added before. roleId and gameId from the constructor tie every stored row to the requesting
 * role and game.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupsScene extends BaseNetScene {

    private HashMap<String, Object> params = new HashMap<>();

    /**
     * Kept as the owner written into every relationship built in parseResult and parseSubGroups,
     * and used to look up the cached Role.
     */
    private long roleId;
    /**
     * Used in the preference key and as the owner id of chat group sessions.
     */
    private int gameId;

    public ChatGroupsScene(long roleId, int gameId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        this.roleId = roleId;
        this.gameId = gameId;
    }

    @Override
    protected String getCmdPath() {
        return "/game/chatgroups";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errorCode, String errorMsg, JSONObject data) {
        // Storage is written only on a successful reply; any error leaves all local data
        // unchanged.
        if (errorType == 0 && errorCode == 0) {
            JSONObject jsonObject = data.optJSONObject("data");
            // A reply with no "data" object also leaves everything unchanged.
            if (jsonObject == null) {
                return 0;
            }
            // Holds the groupIds of the new attributeList, so that groups cached earlier but
            // missing now can be found.
            Set<Long> newGroupIdSet = new HashSet<>();
            List<RoleFriendShip> roleFriendShips = new ArrayList<>();
            JSONArray newAttributeList = jsonObject.optJSONArray("attributeList");
            // A missing "attributeList" is treated as an empty list, since optJSONArray returns
            // null when it is missing.
            if (newAttributeList == null) {
                newAttributeList = new JSONArray();
            }
            for (int i = 0; i < newAttributeList.length(); i++) {
                newGroupIdSet.add(StringUtils.getJsonLong(newAttributeList.optJSONObject(i), "groupId"));
            }
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            // f_chatGroupList holds the attributeList text cached by the previous successful call.
            // For example, old groups 1, 2, 3 against new groups 2, 3 queue a deletion for group 1
            // only.
            if (role != null && !TextUtils.isEmpty(role.f_chatGroupList)) {
                JSONArray oldAttributeList = null;
                try {
                    oldAttributeList = new JSONArray(role.f_chatGroupList);
                    for (int i = 0; i < oldAttributeList.length(); i++) {
                        JSONObject attributeListItem = oldAttributeList.optJSONObject(i);
                        long groupId = StringUtils.getJsonLong(attributeListItem, "groupId");
                        // The cached groupType goes through getGroupShipType with the same flag
                        // used when relationships are built from "list", so the deletion row
                        // carries the matching type.
                        int groupType = attributeListItem.optInt("groupType");
                        if (!newGroupIdSet.contains(groupId)) {
                            RoleFriendShip roleFriendShip = new RoleFriendShip();
                            roleFriendShip.f_roleId = groupId;
                            roleFriendShip.f_belongToRoleId = roleId;
                            roleFriendShip.f_type = RoleFriendShip.getGroupShipType(groupType, true);
                            roleFriendShips.add(roleFriendShip);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed cached text stops the scan early. Relationships found before the
                    // error are still deleted, and the cached list is still replaced.
                    e.printStackTrace();
                }
            }
            if (roleFriendShips.size() > 0) {
                //批量删除chatGroup关系
                RoleFriendShipStorage.getInstance().delList(roleFriendShips);
            }
            // The new list is cached even when it is empty, so the next call compares against this
            // reply.
            if (role != null) {
                role.f_chatGroupList = newAttributeList.toString();
                RoleStorage.getInstance().update(role);
            }
            // contacts and roleShipList hold top-level groups only. allContactList and
            // allFriendShipList also take sub groups. groupTextMap maps a group id to the text its
            // new session should show.
            List<Contact> contacts = new ArrayList<>();
            List<RoleFriendShip> roleShipList = new ArrayList<RoleFriendShip>();
            List<RoleFriendShip> allFriendShipList = new ArrayList<>();
            List<Contact> allContactList = new ArrayList<>();
            Map<Long, String> groupTextMap = new HashMap<>();
            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int j = 0; j < list.length(); j++) {
                    JSONObject jsonInfo = list.optJSONObject(j);
                    // An entry that does not parse into a contact is skipped as a whole, its sub
                    // groups included.
                    Contact contact = Contact.parseChatGroupContactV2(jsonInfo, roleId);
                    if (contact == null) {
                        continue;
                    }
                    RoleFriendShip friendShip = new RoleFriendShip();
                    friendShip.f_roleId = contact.f_roleId;
                    friendShip.f_belongToRoleId = roleId;
                    friendShip.f_type = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
                    // f_order keeps the server's position; sub group relationships get no order
                    // here.
                    friendShip.f_order = j;
                    roleShipList.add(friendShip);
                    contacts.add(contact);
                    // A missing isCreate counts as 1, and empty create text falls back to the
                    // default, so a group with neither field still gets the default text.
                    int isCreate = jsonInfo.optInt("isCreate", 1);
                    String createText = jsonInfo.optString("createText", "快来参与群聊吧");
                    if (TextUtils.isEmpty(createText)) {
                        createText = "快来参与群聊吧";
                    }
                    if (isCreate == 1) {
                        groupTextMap.put(contact.f_roleId, createText);
                    }
                    allFriendShipList.add(friendShip);
                    allContactList.add(contact);
                    // parseSubGroups writes sub contacts into allContactList and their text into
                    // groupTextMap directly, and returns only their relationships.
                    List<RoleFriendShip> chatGroups = parseSubGroups(jsonInfo, groupTextMap, allContactList);
                    if (chatGroups != null && chatGroups.size() > 0) {
                        allFriendShipList.addAll(chatGroups);
                    }
                }
            }

            // Removes duplicates by f_roleId and keeps the first. A group listed twice is saved
            // once, with the contact parsed from its first entry.
            Set<Long> addedContactSet = new HashSet<>();
            List<Contact> newContacts = new ArrayList<>();
            for (Contact contact : contacts) {
                if (!addedContactSet.contains(contact.f_roleId)) {
                    addedContactSet.add(contact.f_roleId);
                    newContacts.add(contact);
                }
            }
            ContactStorage.getInstance().addOrUpdateList(newContacts);
            List<RoleFriendShip> newRoleFriendShipList = new ArrayList<>();
            for (RoleFriendShip roleFriendShip : roleShipList) {
                if (roleFriendShip.f_belongToRoleId == roleId) {
                    newRoleFriendShipList.add(roleFriendShip);
                }
            }
            if (newRoleFriendShipList.size() > 0) {
                RoleFriendShipStorage.getInstance().addOrUpdateList(newRoleFriendShipList);
            }

            //检查本地是否有数据在服务器端不存在了，如有，移除
            Set<String> newShipKeys = new HashSet<>();
            List<RoleFriendShip> roleShip2Remove = new ArrayList<>();
            for (RoleFriendShip roleFriendShip : newRoleFriendShipList) {
                // The key joins group id and owner id: group 42 owned by role 9 gives "42_9". Only
                // top-level relationships go into this set.
                newShipKeys.add(roleFriendShip.f_roleId + "_" + roleFriendShip.f_belongToRoleId);
            }
            // This removal runs before the combined list below is saved, so any relationship that
            // list holds is stored again after this delete.
            List<RoleFriendShip> preRoleFriendShipList = RoleFriendShipManager.getInstance().getCustomGroupShipByRole(this.roleId);
            for (RoleFriendShip roleFriendShip : preRoleFriendShipList) {
                if (!newShipKeys.contains(roleFriendShip.f_roleId + "_" + roleFriendShip.f_belongToRoleId)) {
                    roleShip2Remove.add(roleFriendShip);
                }
            }
            if (roleShip2Remove.size() > 0) {
                RoleFriendShipStorage.getInstance().delList(roleShip2Remove);
            }
            // Repeats the de-duplication and save over top-level plus sub group contacts, so
            // top-level contacts are written a second time here.
            Set<Long> allAddedContactSet = new HashSet<>();
            List<Contact> allNewContacts = new ArrayList<>();
            for (Contact contact : allContactList) {
                if (!allAddedContactSet.contains(contact.f_roleId)) {
                    allAddedContactSet.add(contact.f_roleId);
                    allNewContacts.add(contact);
                }
            }
            ContactStorage.getInstance().addOrUpdateList(allNewContacts);
            List<RoleFriendShip> allNewRoleFriendShipList = new ArrayList<>();
            for (RoleFriendShip roleFriendShip : allFriendShipList) {
                if (roleFriendShip.f_belongToRoleId == roleId) {
                    allNewRoleFriendShipList.add(roleFriendShip);
                }
            }

            if (allNewRoleFriendShipList.size() > 0) {
                RoleFriendShipStorage.getInstance().addOrUpdateList(allNewRoleFriendShipList);
            }

            List<Session> sessions = new ArrayList<>();
            for (RoleFriendShip roleFriendShip : allNewRoleFriendShipList) {
                // Only groups with an entry in groupTextMap, meaning isCreate was 1, can get a new
                // session.
                if (groupTextMap.containsKey(roleFriendShip.f_roleId)) {
                    // Chat groups use session type 10, looked up by gameId. Other groups use type
                    // 0, looked up by their owner role.
                    if (RoleFriendShip.isChatGroup(roleFriendShip)) {
                        Session s = SessionMgr.getInstance().getSession(10, roleFriendShip.f_roleId, gameId);
                        // The flag marks that a session was already added once, so a session that
                        // is later missing is not created again. gameId 20 and group 42 give
                        // "KEY_SESSION_ALREADY_ADD_20_42".
                        String key = "KEY_SESSION_ALREADY_ADD_" + gameId + "_" + roleFriendShip.f_roleId;
                        if (s == null && !GlobalPreferences.getInstance().getBooleanOrDefault(key, false)) {
                            // Relationship types 14 and 16 never get a session, and their flag is
                            // not set.
                            if (roleFriendShip.f_type != 14 && roleFriendShip.f_type != 16) {
                                Session session = new Session();
                                // For type 10 sessions the owner field holds gameId, matching the
                                // getSession lookup above.
                                session.f_belongRoleId = gameId;
                                session.f_roleId = roleFriendShip.f_roleId;
                                session.f_groupId = roleFriendShip.f_roleId;
                                // containsKey was checked above, so the map always yields this
                                // group's text here.
                                session.f_msgContent = "" + groupTextMap.get(roleFriendShip.f_roleId);
                                session.f_showContent = "" + groupTextMap.get(roleFriendShip.f_roleId);
                                session.f_msgStatus = 0;
                                session.f_sessionType = 10;
                                Role ownerRole = RoleManager.getInstance().getRoleByRoleId(roleFriendShip.f_belongToRoleId);
                                Contact group = ContactManager.getInstance().getContact(roleFriendShip.f_roleId);
                                if (group != null) {
                                    session.f_roleName = group.f_roleName;
                                    // A type 13 group that equals the owner role's f_battleGroupId
                                    // is shown with a "我的" prefix.
                                    if (roleFriendShip.f_type == 13 && ownerRole != null && ownerRole.f_battleGroupId == group.f_roleId) {
                                        session.f_roleName = "我的" + group.f_roleName;
                                    }
                                }
                                sessions.add(session);
                                // The flag is set as soon as the session is queued; all queued
                                // sessions are saved in one batch after the loop.
                                GlobalPreferences.getInstance().putBoolean(key, true);
                            }
                        }
                    } else {
                        Session s = SessionMgr.getInstance().getSession(0, roleFriendShip.f_roleId, roleFriendShip.f_belongToRoleId);
                        // This key uses the owner role id instead of gameId, so these flags are
                        // kept per role.
                        String key = "KEY_SESSION_ALREADY_ADD_" + roleFriendShip.f_belongToRoleId + "_" + roleFriendShip.f_roleId;
                        if (s == null && !GlobalPreferences.getInstance().getBooleanOrDefault(key, false)) {
                            if (roleFriendShip.f_type != 14 && roleFriendShip.f_type != 16) {
                                Session session = new Session();
                                session.f_belongRoleId = roleFriendShip.f_belongToRoleId;
                                session.f_roleId = roleFriendShip.f_roleId;
                                session.f_groupId = roleFriendShip.f_roleId;
                                session.f_msgContent = "" + groupTextMap.get(roleFriendShip.f_roleId);
                                session.f_showContent = "" + groupTextMap.get(roleFriendShip.f_roleId);
                                session.f_msgStatus = 0;
                                session.f_sessionType = 0;
                                sessions.add(session);
                                GlobalPreferences.getInstance().putBoolean(key, true);
                            }
                        }
                    }
                }
            }
            // The storage call is skipped when no session was queued.
            if (sessions.size() > 0) {
                SessionStorage.getInstance().addOrUpdateList(sessions);

            }

        }
        return 0;
    }

    /**
     * Reads jsonInfo.subs.list and returns an empty list when either level is missing. Each parsed
     * sub group's contact is appended to the caller's allContactList, and its text goes into the
     * caller's groupTextMap. The returned relationships are owned by roleId and have no f_order.
     */
    private List<RoleFriendShip> parseSubGroups(JSONObject jsonInfo, Map<Long, String> groupTextMap, List<Contact> allContactList) {
        List<RoleFriendShip> subChatList = new ArrayList<>();
        JSONObject subs = jsonInfo.optJSONObject("subs");
        if (subs != null) {
            JSONArray subList = subs.optJSONArray("list");
            if (subList != null) {
                for (int i = 0; i < subList.length(); i++) {
                    JSONObject subListObj = subList.optJSONObject(i);
                    // Sub groups are parsed with parseGroupContact, not with the top-level parser.
                    // Entries that fail to parse are skipped.
                    Contact contact = Contact.parseGroupContact(subListObj);
                    if (contact == null) {
                        continue;
                    }
                    RoleFriendShip friendShip = new RoleFriendShip();
                    friendShip.f_roleId = contact.f_roleId;
                    friendShip.f_belongToRoleId = roleId;
                    friendShip.f_type = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
                    subChatList.add(friendShip);
                    allContactList.add(contact);
                    // Same isCreate default and same text fallback as for top-level groups.
                    int isCreate = subListObj.optInt("isCreate", 1);
                    String createText = subListObj.optString("createText", "快来参与群聊吧");
                    if (TextUtils.isEmpty(createText)) {
                        createText = "快来参与群聊吧";
                    }
                    if (isCreate == 1) {
                        groupTextMap.put(contact.f_roleId, createText);
                    }
                }
            }
        }
        return subChatList;
    }
}
