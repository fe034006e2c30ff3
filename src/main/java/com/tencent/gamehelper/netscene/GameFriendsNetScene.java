/*
 * Fetches a role's game friend list and mirrors it into local storage. Each constructor fills the
 * parameter map through initParams, which also stamps the current time in GlobalPreferences under
 * a key per role. On a successful response, parseResult updates and saves the role's friend count,
 * then saves each parsed contact with a matching friendship row. It then refreshes the
 * RoleFriendShipManager cache and deletes stored friendships for this role that the response no
 * longer contains.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameFriendsNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Held so parseResult can update and save this same Role object and use its id as the owner of
     * every friendship row.
     */
    private Role role;
    /**
     * Sent as from; stays 1 unless the three-argument constructor sets it.
     */
    private int source = 1;

    public GameFriendsNetScene(Role role, int sortType) {
        initParams(role, sortType);
    }

    public GameFriendsNetScene(Role role, int sortType, int source) {
        super();
        // Must be assigned before initParams, which copies source into the map; assigning it
        // afterwards would leave the default in from.
        this.source = source;
        initParams(role, sortType);
    }

    public GameFriendsNetScene(Role role) {
        this(role, 0);
    }

    private void initParams(Role role, int sortType) {
        this.role = role;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("from", source);
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("areaId", role.f_areaId);
        params.put("serverId", role.f_serverId);
        params.put("uin", role.f_uin);
        params.put("roleId", role.f_roleId);
        // The timestamp is written when the scene is built, not when a response arrives, so it is
        // set even if the request later fails.
        GlobalPreferences.getInstance().putLong("GAMEFRIENDS_" + role.f_roleId, System.currentTimeMillis());
        params.put("sort", sortType);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/game/friends";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        if (errCode == 0 && retCode == 0) {
            ArrayList<Contact> contactList = new ArrayList<Contact>();
            ArrayList<RoleFriendShip> friendShipList = new ArrayList<RoleFriendShip>();
            JSONObject result = data.optJSONObject("data");
            if (result != null) {
                JSONArray friends = result.optJSONArray("list");
                if (friends != null) {
                    // The count is the raw list length, so null entries and items that fail to
                    // parse are still counted: 10 entries with 2 unparsable give f_friendCount 10
                    // but only 8 friendship rows.
                    int size = friends.length();
                    role.f_friendCount = size;
                    RoleStorage.getInstance().addOrUpdate(role);
                    JSONObject item;
                    boolean parseFailed = false;
                    for (int i = 0; i < size; i++) {
                        item = friends.optJSONObject(i);
                        if (item != null) {
                            try {
                                Contact contact = Contact.parseContact(item);
                                if (contact != null) {
                                    contactList.add(contact);

                                    RoleFriendShip friendShip = new RoleFriendShip();
                                    friendShip.f_roleId = contact.f_roleId;
                                    friendShip.f_belongToRoleId = role.f_roleId;
                                    friendShip.f_type = 0;
                                    // f_order is the index in the server list, not in
                                    // friendShipList, so skipped entries leave gaps; if item 1
                                    // fails, the rows get orders 0, 2, 3.
                                    friendShip.f_order = i;
                                    friendShip.f_relationType = item.optInt("reType", 1);
                                    friendShip.f_notDel = item.optInt("notDel");
                                    friendShipList.add(friendShip);
                                }
                            } catch (Exception e) {
                                // Only a thrown exception sets this; a null item or a null result
                                // from parseContact is skipped silently and does not block the
                                // deletion below.
                                parseFailed = true;

                            }
                        }
                    }
                    ContactStorage.getInstance().addOrUpdateList(contactList);
                    RoleFriendShipStorage.getInstance().addOrUpdateList(friendShipList);
                    // 更新好友关系缓存
                    RoleFriendShipManager.getInstance().updateGameFriendShipList(role.f_roleId, friendShipList);

                    //删除有关系缺没有返回的好友关系
                    Set<String> set = new HashSet<String>();
                    // Keys join the friend's role id and the owner role id with an underscore, the
                    // same format built for the stored rows below, so the membership test compares
                    // the same pair.
                    for (RoleFriendShip ship : friendShipList) {
                        String key = ship.f_roleId + "_" + ship.f_belongToRoleId;
                        set.add(key);
                    }
                    List<RoleFriendShip> oldList = RoleFriendShipManager.getInstance().getFriendShipByRole(role.f_roleId);
                    List<RoleFriendShip> delList = new ArrayList<>();
                    for (RoleFriendShip delShip : oldList) {
                        String key = delShip.f_roleId + "_" + delShip.f_belongToRoleId;
                        if (!set.contains(key)) {
                            delList.add(delShip);
                        }
                    }
                    // Example: stored friends A, B, C and a response listing A and C put B in
                    // delList, and B is removed. If any item threw while parsing, nothing is
                    // deleted. Only RoleFriendShipStorage is changed here.
                    if (delList.size() > 0 && !parseFailed) {
                        RoleFriendShipStorage.getInstance().delList(delList);
                    }

                }
            }
        }
        return 0;
    }
}
