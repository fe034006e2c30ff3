package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The remarks (own names) the user gave to other users and to roles. A user remark goes before a
 * role remark.
 */
public class RemarkManager {
    private static volatile RemarkManager sInstance = null;

    public static RemarkManager getInstance() {
        if (sInstance == null) {
            synchronized (RemarkManager.class) {
                if (sInstance == null) {
                    sInstance = new RemarkManager();
                }
            }
        }
        return sInstance;
    }

    public List<UserRemarkItem> getAllUserRemarkItem() {
        return UserRemarkStorage.getInstance().getAllItem();
    }

    public List<RoleRemarkItem> getAllRoleRemarkItem() {
        return RoleRemarkStorage.getInstance().getAllItem();
    }

    public UserRemarkItem getUserItemByUserId(long userId) {
        List<UserRemarkItem> list = UserRemarkStorage.getInstance().getRemarkItems(userId);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public RoleRemarkItem getRoleItemByRoleId(long roleId) {
        List<RoleRemarkItem> list = RoleRemarkStorage.getInstance().getRemarkItems(roleId);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Deletes the remarks of these users.
     */
    public void delUserItemList(List<Long> userIds) {
        if (userIds == null) {
            return;
        }
        List<UserRemarkItem> items = new ArrayList<>();
        for (Long userId : userIds) {
            UserRemarkItem item = getUserItemByUserId(userId);
            if (item != null) {
                items.add(item);
            }
        }
        if (items.size() > 0) {
            UserRemarkStorage.getInstance().delList(items);
        }
    }

    /**
     * The user's remark, or "" when there is none.
     */
    public String getRemarkByUserId(long userId) {
        return getRemarkByUserId(userId, "");
    }

    /**
     * The user's remark, or defaultName when there is none.
     */
    public String getRemarkByUserId(long userId, String defaultName) {
        UserRemarkItem item = userId > 0 ? getUserItemByUserId(userId) : null;
        return item != null && !TextUtils.isEmpty(item.f_remark) ? item.f_remark : defaultName;
    }

    /**
     * The role's remark, or defaultName when there is none.
     */
    public String getRemarkByRoleId(long roleId, String defaultName) {
        RoleRemarkItem item = roleId > 0 ? getRoleItemByRoleId(roleId) : null;
        return item != null && !TextUtils.isEmpty(item.f_remark) ? item.f_remark : defaultName;
    }

    /**
     * The remark for the contact: its user's, else its role's, else defaultName.
     */
    public String getRemarkName(Contact contact, String defaultName) {
        if (contact == null) {
            return defaultName;
        }
        String name = getRemarkByUserId(contact.f_userId, null);
        if (name == null) {
            name = getRemarkByRoleId(contact.f_roleId, defaultName);
        }
        return name;
    }

    /**
     * The remark being edited: the user's when userId is set, else the role's; "" when none.
     */
    public String getRemark(long userId, long roleId) {
        if (userId > 0) {
            return getRemarkByUserId(userId, "");
        }
        return getRemarkByRoleId(roleId, "");
    }
}
