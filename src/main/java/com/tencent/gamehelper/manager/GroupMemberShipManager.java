/*
 * Maintains the GroupMemberShip rows that link roles to groups, and reads a group's members by
 * joining those rows with the Contact table. Two sync methods replace a group's stored state with
 * a server list: one upserts and prunes memberships, the other deletes all of the group's
 * memberships, re-adds them and writes only the contacts that changed. Counts come either from the
 * raw membership rows or from the joined contacts, which can differ when a role has no Contact
 * row.
 */
package com.tencent.gamehelper.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GroupMemberShipStorage;
import com.tencent.gamehelper.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMemberShipManager {

    private static volatile GroupMemberShipManager sInstance = null;

    public static GroupMemberShipManager getInstance() {
        if (sInstance == null) {
            synchronized (GroupMemberShipManager.class) {
                if (sInstance == null) {
                    sInstance = new GroupMemberShipManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加成员关系数据，已经存在的更新，不存在的添加；
     * 无效的删除
     */
    public void addOrUpdateAndDel(long groupId, List<GroupMemberShip> groupMemberShipList) {
        // A null list changes nothing, but an empty list leaves newRoles empty and so deletes
        // every stored membership of the group.
        if (null != groupMemberShipList) {
            // 添加或者更新
            GroupMemberShipStorage.getInstance().addOrUpdateList(groupMemberShipList);
            List<GroupMemberShip> delMemberShips = new ArrayList<>();
            Set<Long> newRoles = new HashSet<>();
            // Rows are matched by f_roleId alone; for example, stored roles {1,2,3} and incoming
            // {2,4} update 2, add 4 and delete 1 and 3.
            for (GroupMemberShip memberShip : groupMemberShipList) {
                newRoles.add(memberShip.f_roleId);
            }
            // 在组 中，但是查询不到的，视为成员失效
            for (GroupMemberShip memberShip : getMemberShipByGroup(groupId)) {
                if (!newRoles.contains(memberShip.f_roleId)) {
                    delMemberShips.add(memberShip);
                }
            }
            if(delMemberShips.size() > 0){
                // 删除 role 在此组中的数据
                GroupMemberShipStorage.getInstance().delList(delMemberShips);
            }
        }
    }

    /**
     * Collects the rows of every listed group and deletes them in one call, skipping storage when
     * nothing was found.
     */
    public void delMemberShipByGroupId(List<Long> groupIds) {
        List<GroupMemberShip> ships = new ArrayList<>();
        for (Long groupId : groupIds) {
            final List<GroupMemberShip> memberShipByGroup = getMemberShipByGroup(groupId);
            if(memberShipByGroup != null) {
                ships.addAll(memberShipByGroup);
            }
        }
        if(ships.size() > 0){
            GroupMemberShipStorage.getInstance().delList(ships);
        }
    }

    public List<GroupMemberShip> getMemberShipByGroup(long groupId) {
        String[] params = new String[]{groupId + ""};
        String condition = "f_belongToGroupId = ?";
        return GroupMemberShipStorage.getInstance().getSelectItemList(condition, params);
    }

    /**
     * 返回指定群的群成员列表
     */
    public List<Contact> getGroupMemberByGroup(long groupId) {
        String[] params = new String[]{groupId + ""};

        // The inner join drops any membership whose role has no Contact row, so the result can be
        // shorter than the membership count.
        String sql = "SELECT C.* FROM (SELECT f_roleId FROM GroupMemberShip WHERE "
                + "GroupMemberShip.f_belongToGroupId = ? "
                + "ORDER BY f_order ASC) "
                + "G INNER JOIN Contact"
                + " C ON C.f_roleId = G.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, params);
    }

    public int getGroupMemberCount(long groupId) {
        String[] params = new String[]{groupId + ""};
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor c = null;
        try {
            // Counts raw membership rows without loading contacts; the count is read before
            // finally closes the cursor.
            c = db.query(GroupMemberShip.dbInfo.tableName, null, "f_belongToGroupId = ?", params, null, null, null, null);
            return c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 返回指定群的在线群成员个数
     */
    public int getGroupMemberOnlineCount(long groupId) {
        int onlineCount = 0;
        List<Contact> contacts = getGroupMemberByGroup(groupId);
        for (Contact c : contacts) {
            // Any non-zero status counts as online; this loads the full joined contact list just
            // to count.
            if (c.f_onlineStatus != 0) {
                onlineCount += 1;
            }
        }
        return onlineCount;
    }

    public void updateGroupMemberAndGroupMemberShip(long groupId, List<Contact> gameFriendList, List<GroupMemberShip> groupMemberShipList) {
        // Either list being null aborts before anything is deleted, so the stored group is left
        // untouched.
        if (null == gameFriendList || null == groupMemberShipList) {
            return;
        }
        // 删除关系
        List<GroupMemberShip> sourceMemberShips = getMemberShipByGroup(groupId);
        // All existing memberships go first so the new list fully replaces them, including order
        // and removed roles.
        GroupMemberShipStorage.getInstance().delList(sourceMemberShips, false);

        // 添加关系
        GroupMemberShipStorage.getInstance().addList(groupMemberShipList, true);
        // 添加对应的 role
        List<Contact> roleList = new ArrayList<>();
        // Read after the new memberships are added, so this returns the stored contacts for the
        // incoming role set.
        List<Contact> sourceRoles = getGroupMemberByGroup(groupId);
        Map<Long, Contact> sourceRoleMap = new HashMap<>();
        for (Contact contact : sourceRoles) {
            sourceRoleMap.put(contact.f_roleId, contact);
        }
        for (Contact nContact : gameFriendList) {
            // 如果role 不存在，或者这个role 与数据库中的不相同，那将这个role添加到数据库
            boolean equals = sourceRoleMap.containsKey(nContact.f_roleId)
                    && sourceRoleMap.get(nContact.f_roleId).equals(nContact);
            if (!equals) {
                roleList.add(nContact);
            }
        }
        if (roleList.size() > 0) {
            ContactStorage.getInstance().addOrUpdateList(roleList);
        }
    }

}
