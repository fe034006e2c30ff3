/*
 * Reads contacts for a role, a game or a group out of the local database by joining a relation
 * table (RoleFriendShip, GroupMemberShip or GameRoleShip) against the Contact table, and returns
 * the Contact rows. Most lookups go through ContactStorage with bound parameters, while a few read
 * one column or test for a row straight from the current database given by StorageManager. Several
 * group lookups then call addContactByType, which appends the game-wide contacts of one
 * GameRoleShip type that the role query did not already return. Methods that take a Role query
 * role id "0" when it is null. One lazily created instance is shared through getInstance.
 */
package com.tencent.gamehelper.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.StorageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人管理
 */

public class ContactManager {
    /**
     * Read and written by getInstance's double-checked locking; volatile makes a thread that sees
     * it non-null also see the fully built object.
     */
    private static volatile ContactManager sInstance = null;
    /**
     * Single-column projection for getRoleNameById, so the name is read as column 0.
     */
    private static final String[] sRoleNameColumn = {"f_roleName"};
    /**
     * Single-column projection for getGroupTypeFromGroupId, so the type is read as column 0.
     */
    private static final String[] sGroupTypeColumn = {"f_groupType"};

    /**
     * Checks once without the lock for the common path, then again inside it, so two threads
     * racing on first use still create only one instance.
     */
    public static ContactManager getInstance(){
        if (sInstance == null) {
            synchronized (ContactManager.class){
                if (sInstance == null) {
                    sInstance = new ContactManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the contacts of every relation the role has in RoleFriendShip, with no f_type
     * filter, unlike the friend, stranger and group lookups below.
     */
    public List<Contact> getContactByRole(Role role) {
        // With a null role the query is bound to id "0", so only ships stored under that id, if
        // any, come back.
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId);
    }

    /**
     * Friends are the role's ships of f_type 0.
     */
    public List<Contact> getFriendsByRole(Role role) {
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        // the join keeps no order of its subquery: the friends come in the ships' order only when the join is ordered
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId, f_order" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type = 0" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId ORDER BY R.f_order ASC";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId);
    }

    /**
     * Online means f_onlineStatus is not 0. The limit is bound as text; SQLite reads a negative
     * LIMIT as no limit, so -1 returns every online friend and 0 returns none.
     */
    public List<Contact> getOnlineFriendsByRole(Role role, int limit) {
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type = 0" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_onlineStatus != 0 LIMIT ?";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId, limit + "");
    }

    /**
     * Same filter as the overload above, without a row cap.
     */
    public List<Contact> getOnlineFriendsByRole(Role role) {
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type = 0" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_onlineStatus != 0";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId);
    }

    /**
     * Strangers are the role's ships of f_type 4.
     */
    public List<Contact> getStrangersByRole(Role role){
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type = 4" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId);
    }

    /**
     * Blacklisted contacts are the role's ships of f_type 5.
     */
    public List<Contact> getBlacklistByRole(Role role){
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type = 5" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleId);
    }

    /**
     * Groups are ships whose f_type is one of the nine listed codes.
     */
    public List<Contact> getGroupByRole(Role role) {
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type IN (1,2,3,6,7,9,10,11,13)" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        List<Contact> contactList = ContactStorage.getInstance().rawQueryItemList(sql, roleId);
        // Game contacts are merged only when a role is given, since its f_gameId selects them;
        // with a null role only the ship rows come back.
        if (role != null) {
            // Appends, after the ship rows, the GameRoleShip contacts of type 0 for the role's
            // game that the ship query did not already return.
            addContactByType(contactList, role.f_gameId, 0);
        }
        return contactList;
    }

    /**
     * Takes a bare role id, so it loads the Role to learn the game; it uses the narrower type set
     * 1, 2 and 7.
     */
    public List<Contact> getSmallGroupBuildByRole(long roleId) {
        String roleIdTemp = roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ? AND f_type IN (1,2,7)" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        List<Contact> contactList = ContactStorage.getInstance().rawQueryItemList(sql, roleIdTemp);
        // If RoleManager finds no role for this id, nothing is merged and only the ship rows are
        // returned.
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        if (role != null) {
            addContactByType(contactList, role.f_gameId, 0);
        }
        return contactList;
    }

    /**
     * Search form of the small-group list: a case-insensitive substring match on role name, with
     * the same key filtering the merged game contacts.
     */
    public List<Contact> getSmallGroupByRole(Role role, String key) {
        String roleIdTemp = "0";
        if (role != null) roleIdTemp = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " AND f_type IN (1,2,7)" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_roleName LIKE ? COLLATE NOCASE";
        // The key is wrapped in % on both sides; a % or _ inside key also acts as a wildcard, and
        // a null key becomes the literal text "%null%".
        List<Contact> contactList = ContactStorage.getInstance().rawQueryItemList(sql, roleIdTemp, "%" + key + "%");
        if (role != null) {
            addContactByType(contactList, role.f_gameId, 0, key);
        }
        return contactList;
    }

    /**
     * Friends (f_type 0) whose role name contains key, ignoring case; no game contacts are merged.
     */
    public List<Contact> getFriendsByRole(Role role, String key) {
        String roleIdTemp = "0";
        if (role != null) roleIdTemp = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " AND f_type = 0" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_roleName LIKE ? COLLATE NOCASE";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleIdTemp, "%" + key + "%");
    }

    /**
     * Search form of getGroupByRole over the same nine types, filtering both the ship rows and the
     * merged game contacts by key.
     */
    public List<Contact> getGroupByRole(Role role, String key) {
        String roleIdTemp = "0";
        if (role != null) roleIdTemp = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " AND f_type IN (1,2,3,6,7,9,10,11,13)" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_roleName LIKE ? COLLATE NOCASE";
        List<Contact> contactList = ContactStorage.getInstance().rawQueryItemList(sql, roleIdTemp, "%" + key + "%");
        if (role != null) {
            addContactByType(contactList, role.f_gameId, 0, key);
        }
        return contactList;
    }

    /**
     * Returns the first Contact row with this f_roleId, or null when none matches or storage
     * returns null.
     */
    @Nullable
    public Contact getContact(long roleId) {
        String where = "f_roleId = ?";
        String arg = roleId + "";
        List<Contact> contactList = ContactStorage.getInstance().getSelectItemList(where, arg);
        if (contactList != null && contactList.size() != 0) {
            return contactList.get(0);
        }
        return null;
    }

    public void getGroupMemberForNet(List<Contact> contactList, List<RoleFriendShip> roleFriendShipList, Role selfInfo) {
        // The lists are parallel, ship i describing contact i; if either is null or their sizes
        // differ, nothing is sent.
        if (contactList == null || roleFriendShipList == null || contactList.size() != roleFriendShipList.size()) return;
        for (int i=0; i<contactList.size(); ++i) {
            Contact contact = contactList.get(i);
            RoleFriendShip roleFriendShip = roleFriendShipList.get(i);
            // Only ships of f_type 1 send a request, one GroupMembersScene per contact, built with
            // selfInfo.
            if (roleFriendShip.f_type == 1) {
                GroupMembersScene groupMembersScene = new GroupMembersScene(selfInfo, contact);
                SceneCenter.getInstance().send(groupMembersScene);
            }
        }
    }

    /**
     * Returns "" when no Contact row has this f_roleId.
     */
    public String getRoleNameById(long roleId) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            // roleId is a long, so concatenating it puts only digits and a sign into the
            // selection.
            cursor = db.query(Contact.dbInfo.tableName, sRoleNameColumn,
                    "f_roleId = " + roleId, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return "";
        } finally {
            // Runs on both returns and if the query or read throws, so the cursor is always
            // closed.
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Ships of one exact f_type. For self groups the game contacts are merged as well: type 7
     * takes game type 0, type 9 takes game type 1, and other self-group types merge nothing.
     */
    public List<Contact> getGroupByRoleAndType(Role role, int type) {
        String roleId = "0";
        if (role != null) roleId = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " AND f_type = ?" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId ";
        List<Contact> contactList = ContactStorage.getInstance().rawQueryItemList(sql, roleId, type + "");
        if (RoleFriendShip.isSelfGroup(type) && role != null) {
            if (type == 7) {
                addContactByType(contactList, role.f_gameId, 0);
            } else if (type == 9){
                addContactByType(contactList, role.f_gameId, 1);
            }
        }
        return contactList;
    }

    /**
     * Members are GroupMemberShip rows of f_type 0, joined to Contact and filtered by a
     * case-insensitive substring of the role name.
     */
    public List<Contact> getGroupMembersById(long groupId, String key, int pageIndex, int pageSize) {
        String groupIdArg = groupId + "";

        String limit = "";
        String offset = "0";
        // Paging: pageIndex 2 with pageSize 10 gives offset 2, count 10. pageIndex is an offset,
        // not a page number. With no index, pageSize alone sets the limit, so a pageSize of 0
        // gives "0" and returns no rows.
        if (pageIndex > 0 && pageSize > 0) {
            limit = pageSize + "";
            offset = pageIndex + "";
        }
        else {
            // Reached when pageIndex or pageSize is 0 or below, and offset stays "0": pageIndex 5
            // with pageSize 0 gives LIMIT 0. A negative pageSize such as -1 passes through and
            // SQLite reads it as no limit.
            limit = pageSize + "";
        }

        String sql = "SELECT C.* FROM (SELECT f_roleId FROM GroupMemberShip " +
                "WHERE GroupMemberShip.f_belongToGroupId = ? " +
                "AND f_type = 0 " +
                "ORDER BY f_order ASC " +
                ") G " +
                "INNER JOIN Contact C On C.f_roleId = G.f_roleId " +
                " WHERE C.f_roleName  LIKE ? COLLATE NOCASE LIMIT ? OFFSET ?";

        // The count and the offset are bound as two separate parameters.
        return ContactStorage.getInstance().rawQueryItemList(sql, groupIdArg, "%" + key + "%", limit, offset);
    }

    public boolean initLiveChatRoomContact(long roleId, long groupId2) {
        // A role id of 0 or below writes nothing and returns false.
        if (roleId <= 0) return false;
        // Reusing the stored row keeps its other fields; only f_roleId and f_groupId2 are
        // overwritten before the write.
        Contact contact = getContact(roleId);
        if (contact == null) {
            contact = new Contact();
        }
        contact.f_roleId = roleId;
        contact.f_groupId2 = groupId2;
        ContactStorage.getInstance().addOrUpdate(contact);
        // Nothing from addOrUpdate is checked before returning true.
        return true;
    }

    /**
     * True when a GroupMemberShip row of f_type 0 links the role to the group; only the first row
     * is looked at.
     */
    public boolean isContactInGroup(long groupId, long roleId) {
        String groupIdArg = groupId + "";
        String roleIdArg = roleId + "";
        String sql = "SELECT * FROM GroupMemberShip " +
                "WHERE f_belongToGroupId = ? " +
                " AND f_type = 0 AND f_roleId = ? ";
        Cursor cursor = StorageManager.getInstance().getCurDb().rawQuery(sql, new String[] {groupIdArg, roleIdArg});
        // A null cursor counts as not found.
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Checks for a friend ship (f_type 0) owned by belongToRoleId that points at roleId.
     */
    public boolean isContactBelongToRole(long roleId, long belongToRoleId) {
        String belongToRoleIdArg = belongToRoleId + "";
        String roleIdArg = roleId + "";
        String sql = "SELECT * FROM RoleFriendShip " +
                "WHERE  f_roleId = ? AND f_belongToRoleId = ? " +
                " AND f_type = 0 ";
        // The argument array follows the placeholder order: roleId first, then belongToRoleId.
        Cursor cursor = StorageManager.getInstance().getCurDb().rawQuery(sql, new String[] {roleIdArg, belongToRoleIdArg});
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Every f_type 0 member of the group, with no name filter or paging.
     */
    public List<Contact> getAllMembersByGroupId(long groupId) {
        String groupIdArg = groupId + "";

        String sql = "SELECT C.* FROM (SELECT f_roleId FROM GroupMemberShip " +
                "WHERE GroupMemberShip.f_belongToGroupId = ? " +
                "AND f_type = 0 " +
                "ORDER BY f_order ASC " +
                ") G " +
                "INNER JOIN Contact C On C.f_roleId = G.f_roleId ";

        return ContactStorage.getInstance().rawQueryItemList(sql, groupIdArg);
    }

    /**
     * Friends whose f_userId is above 0, matched by key against either role name or user name; the
     * key is bound once for each LIKE.
     */
    public List<Contact> getFriendsWithPlatformAccountByRole(Role role, String key) {
        String roleIdTemp = "0";
        if (role != null) roleIdTemp = role.f_roleId + "";
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM RoleFriendShip" +
                " WHERE RoleFriendShip.f_belongToRoleId = ?" +
                " AND f_type = 0 ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId " +
                " WHERE C.f_userId > 0 AND (C.f_roleName  LIKE ? COLLATE NOCASE OR C.f_userName LIKE ? COLLATE NOCASE)";
        return ContactStorage.getInstance().rawQueryItemList(sql, roleIdTemp, "%" + key + "%", "%" + key + "%");
    }

    /**
     * Group members whose f_userId is above 0, leaving out excludeRoleId, matched by key against
     * role or user name; the four arguments follow the placeholder order.
     */
    public List<Contact> getGroupMembersWithAppAccountByIdExceptRoleId(long groupId, long excludeRoleId, String key) {
        String groupIdArg = groupId + "";

        String sql = "SELECT C.* FROM (SELECT f_roleId FROM GroupMemberShip " +
                "WHERE GroupMemberShip.f_belongToGroupId = ? " +
                "AND f_type = 0 " +
                "ORDER BY f_order ASC " +
                ") G " +
                "INNER JOIN Contact C On C.f_roleId = G.f_roleId " +
                " WHERE C.f_userId > 0 AND C.f_roleId != ?" +
                " AND (C.f_roleName  LIKE ? COLLATE NOCASE" +
                " OR C.f_userName LIKE ? COLLATE NOCASE)";

        return ContactStorage.getInstance().rawQueryItemList(sql, groupIdArg, excludeRoleId + "", "%" + key + "%", "%" + key + "%");
    }

    public List<Contact> getGroupByParentGroupId(long parentGroupId) {
        String where = "f_parentGroupId = ?";
        String arg = parentGroupId + "";
        return ContactStorage.getInstance().getSelectItemList(where, arg);
    }

    /**
     * A group is read from the Contact table with its id in f_roleId; -1 is returned when no such
     * row exists.
     */
    public int getGroupTypeFromGroupId(long groupId) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = db.query(Contact.dbInfo.tableName, sGroupTypeColumn,
                    "f_roleId = " + groupId, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
            return -1;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查看消息是否能持久化
     */
    public static boolean isMessageNotSave(Contact contact) {
        // Returns true for f_groupType 30001. For 20000 it returns true only when the contact
        // found by f_parentGroupId is itself 30001, looking one level up and no further. A null
        // contact throws.
        if (contact.f_groupType == 30001) {
            return true;
        }
        if (contact.f_groupType == 20000) {
            Contact parentGroup = getInstance().getContact(contact.f_parentGroupId);
            return parentGroup != null && parentGroup.f_groupType == 30001;
        }
        return false;
    }

    /**
     * Merges in place, keeping data's rows first. Example: data ids 5 and 8 with game ids 8 and 9
     * gives 5, 8, 9. The set is filled only from data, so an id repeated inside the game list is
     * appended each time.
     */
    public void addContactByType(List<Contact> data, int game, int groupType) {
        if (data == null) return;
        Set<Long> set = new HashSet<>();
        for (Contact c : data) {
            set.add(c.f_roleId);
        }
        List<Contact> contactType = getContactByType(game, groupType);
        // A null game result leaves data unchanged, as does a null data list above.
        if (contactType == null) return;
        for (Contact c : contactType) {
            if (!set.contains(c.f_roleId)) {
                data.add(c);
            }
        }
    }

    /**
     * Same merge, but the game contacts are first filtered by key on role name.
     */
    public void addContactByType(List<Contact> data, int game, int groupType, String key) {
        if (data == null) return;
        Set<Long> set = new HashSet<>();
        for (Contact c : data) {
            set.add(c.f_roleId);
        }
        List<Contact> contactType = getContactByTypeByKey(game, groupType, key);
        if (contactType == null) return;
        for (Contact c : contactType) {
            if (!set.contains(c.f_roleId)) {
                data.add(c);
            }
        }
    }

    /**
     * The single placeholder inside IN ( ? ) binds one value, so only rows of exactly groupType
     * match.
     */
    public List<Contact> getContactByType(final int game, final int groupType) {
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM GameRoleShip" +
                " WHERE GameRoleShip.f_belongToGameId = ? AND f_type IN ( ? )" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, game + "", groupType + "");
    }

    /**
     * As getContactByType, plus a case-insensitive substring match of key on role name.
     */
    public List<Contact> getContactByTypeByKey(final int game, final int groupType, String key) {
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM GameRoleShip" +
                " WHERE GameRoleShip.f_belongToGameId = ?" +
                " AND f_type IN ( ? )" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId" +
                " WHERE C.f_roleName LIKE ? COLLATE NOCASE";
        return ContactStorage.getInstance().rawQueryItemList(sql, game + "", groupType + "", "%" + key +"%");
    }

    /**
     * All contacts linked to the game in GameRoleShip, of any type.
     */
    public List<Contact> getAllContact(final int game) {
        String sql = "SELECT C.*" +
                " FROM" +
                " (SELECT f_roleId" +
                " FROM GameRoleShip" +
                " WHERE GameRoleShip.f_belongToGameId = ?" +
                " ORDER BY f_order ASC) R" +
                " INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, game +"");
    }
}
