/*
 * Reads SNS friendship rows keyed by openId from SnsFriendShipStorage, and joins them with Contact
 * rows through ContactStorage raw queries to list a role's friends as contacts. Each query filters
 * on the openId, which is turned into a string by concatenation, so a null openId becomes "null".
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SnsFriendShipStorage;

import java.util.List;

public class SnsFriendShipManager {
    private static volatile SnsFriendShipManager sInstance = null;

    public static SnsFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (SnsFriendShipManager.class) {
                if (sInstance == null) {
                    sInstance = new SnsFriendShipManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The subquery picks the friend roleIds stored for this role's openId, and the inner join
     * keeps only those with a Contact row. The role must not be null, because f_openId is read
     * directly.
     */
    public List<Contact> getSnsFriend(Role role) {
        String[] p = new String[]{role.f_openId + ""};
        String sql = "SELECT C.* FROM (SELECT f_roleId FROM SnsFriendShip WHERE SnsFriendShip.f_openId = ? ORDER BY f_order ASC) R INNER JOIN Contact C ON C.f_roleId = R.f_roleId";
        return ContactStorage.getInstance().rawQueryItemList(sql, p);
    }

    public List<SnsFriendShip> getSnsFriendShipList(Role role) {
        return SnsFriendShipStorage.getInstance().getSelectItemList("f_openId = ?", new String[]{role.f_openId + ""});
    }

    public List<SnsFriendShip> getSnsFriendShipList(String openId) {
        return SnsFriendShipStorage.getInstance().getSelectItemList("f_openId = ?", new String[]{openId + ""});
    }

    /**
     * Returns the first row matching both the openId and the roleId, or null when none is stored.
     */
    public SnsFriendShip getSnsFriendShip(String openId, long roleId) {
        List<SnsFriendShip> list = SnsFriendShipStorage.getInstance()
                .getSelectItemList("f_openId = ? AND f_roleId = ?", new String[]{openId + "", roleId + ""});
        if(list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null rather than an empty list for a null role. Results keep only contacts with
     * f_userId > 0 whose role name or user name contains the filter, matched case-insensitively;
     * for example "ab" becomes "%ab%" and matches "Abby".
     */
    public List<Contact> getSnsFriendWithPlatformAccount(Role role, String filter) {
        List<Contact> items = null;
        if(role == null) {
            return items;
        }

        String[] p = new String[]{role.f_openId + "", "%"+filter+"%", "%"+filter+"%"};
        String sql = "SELECT C.* FROM (SELECT f_roleId FROM SnsFriendShip WHERE SnsFriendShip.f_openId = ? ORDER BY f_order ASC) R INNER JOIN Contact C ON C.f_roleId = R.f_roleId WHERE C.f_userId > 0 AND (C.f_roleName  LIKE ? COLLATE NOCASE OR C.f_userName LIKE ? COLLATE NOCASE)";
        items = ContactStorage.getInstance().rawQueryItemList(sql, p);
        return items;
    }

}
