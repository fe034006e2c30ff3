package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the links between a role (f_belongToRoleId) and its contacts (f_roleId). f_type tells
 * the kind of link: 0 game friend, 4 and 5 other private chats, 1 and 2 small groups, 7 and 8
 * self-built groups, 16 custom groups, and the chat room types of RoleFriendShip.isChatGroup.
 */
public class RoleFriendShipManager {
    private static volatile RoleFriendShipManager sInstance = null;

    /**
     * Game friends by owner role, as the last friend list from the server gave them.
     */
    private final Map<Long, List<RoleFriendShip>> gameFriendCache = new HashMap<>();

    public static RoleFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (RoleFriendShipManager.class) {
                if (sInstance == null) {
                    sInstance = new RoleFriendShipManager();
                }
            }
        }
        return sInstance;
    }

    private static RoleFriendShipStorage storage() {
        return RoleFriendShipStorage.getInstance();
    }

    private static List<RoleFriendShip> byRoleAndTypes(long roleId, int... types) {
        StringBuilder where = new StringBuilder("f_belongToRoleId = ? AND f_type IN (");
        String[] args = new String[types.length + 1];
        args[0] = "" + roleId;
        for (int i = 0; i < types.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i + 1] = "" + types[i];
        }
        where.append(")");
        return storage().getSelectItemList(where.toString(), args, "f_order asc", null);
    }

    /**
     * Links to this contact from every role.
     */
    public List<RoleFriendShip> getShipByContact(long contactId) {
        return storage().getSelectItemList("f_roleId = ?", new String[]{"" + contactId});
    }

    /**
     * Every link the role owns.
     */
    public List<RoleFriendShip> getShipByRole(long roleId) {
        return storage().getSelectItemList("f_belongToRoleId = ?", new String[]{"" + roleId});
    }

    /**
     * The link between the role and the contact, or null.
     */
    public RoleFriendShip getShipByRoleContact(long roleId, long contactId) {
        List<RoleFriendShip> list = storage().getSelectItemList("f_belongToRoleId = ? AND f_roleId = ?", new String[]{"" + roleId, "" + contactId});
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public List<RoleFriendShip> getFriendShipByRole(long roleId) {
        return byRoleAndTypes(roleId, 0);
    }

    public List<RoleFriendShip> getPersonShipByRole(long roleId) {
        return byRoleAndTypes(roleId, 0, 4, 5);
    }

    /**
     * The groups 我的群组 lists (ContactManager.getSmallGroupBuildByRole): small groups and self groups of type 7.
     */
    public List<RoleFriendShip> getSmallGroupByRole(long roleId) {
        return byRoleAndTypes(roleId, 1, 2, 7);
    }

    public List<RoleFriendShip> getSmallAndSelfGroupByRole(long roleId) {
        return byRoleAndTypes(roleId, 1, 2, 7, 8);
    }

    public List<RoleFriendShip> getCustomGroupShipByRole(long roleId) {
        return byRoleAndTypes(roleId, 16);
    }

    public List<RoleFriendShip> getChatRoomShipByRole(long roleId) {
        return byRoleAndTypes(roleId, 3, 6, 9, 10, 11, 12, 13, 14, 15);
    }

    /**
     * Chat room links of all roles.
     */
    public List<RoleFriendShip> getAllChatRoomShip() {
        List<RoleFriendShip> result = new ArrayList<>();
        List<RoleFriendShip> all = storage().getAllItem();
        if (all != null) {
            for (RoleFriendShip ship : all) {
                if (RoleFriendShip.isChatGroup(ship)) {
                    result.add(ship);
                }
            }
        }
        return result;
    }

    public void updateGameFriendShipList(long roleId, List<RoleFriendShip> ships) {
        synchronized (gameFriendCache) {
            gameFriendCache.put(roleId, ships == null ? new ArrayList<RoleFriendShip>() : new ArrayList<>(ships));
        }
    }

    /**
     * The role's game friends; read from storage when no list came from the server yet. Never
     * null.
     */
    public List<RoleFriendShip> getGameFriendShipList(long roleId) {
        synchronized (gameFriendCache) {
            List<RoleFriendShip> list = gameFriendCache.get(roleId);
            if (list != null) {
                return new ArrayList<>(list);
            }
        }
        List<RoleFriendShip> stored = getFriendShipByRole(roleId);
        return stored != null ? stored : new ArrayList<RoleFriendShip>();
    }

    /**
     * Stores the role's link to a live video chat room (type 6); false when it cannot be stored.
     */
    public boolean initLiveChatRoomShip(long roleId, long groupId) {
        RoleFriendShip ship = getShipByRoleContact(roleId, groupId);
        if (ship == null) {
            ship = new RoleFriendShip();
            ship.f_roleId = groupId;
            ship.f_belongToRoleId = roleId;
        }
        ship.f_type = 6;
        // a link stored unchanged (the room entered before) is no write, yet stored
        return storage().addOrUpdate(ship) || storage().exist(ship);
    }

    /**
     * The link between the role and the contact, or null; null also for no role.
     */
    public RoleFriendShip getShipByRoleContact(Role role, long contactId) {
        return role == null ? null : getShipByRoleContact(role.f_roleId, contactId);
    }
}
