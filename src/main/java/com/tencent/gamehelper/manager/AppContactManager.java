/*
 * Reads a user's contacts from the local database. It returns single AppContact rows by user id,
 * and lists that join the AppFriendShip rows owned by a user onto AppContact by f_userId. The list
 * queries differ only in the f_type values they accept and in optional filters on nickname, main
 * role name, main role id and f_isInteract. Every query goes through AppContactStorage with its
 * values bound as strings. getMySelfContact resolves the logged-in account through AccountMgr
 * before looking up its contact.
 */
package com.tencent.gamehelper.manager;

import android.support.annotation.Nullable;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.List;

import org.json.JSONArray;

public class AppContactManager {
    private static volatile AppContactManager sInstance = null;

    /**
     * Lazy double-checked singleton; the class holds no state of its own.
     */
    public static AppContactManager getInstance() {
        if (sInstance == null) {
            synchronized (AppContactManager.class) {
                if (sInstance == null) {
                    sInstance = new AppContactManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the first row with that f_userId, or null when the query gives a null or empty list.
     */
    public @Nullable AppContact getAppContact(long userId) {
        List<AppContact> appContacts = AppContactStorage.getInstance().getSelectItemList("f_userId = ?",
                new String[]{"" + userId});
        if (appContacts != null && appContacts.size() > 0) {
            return appContacts.get(0);
        }
        return null;
    }

    /**
     * Never returns null: an empty array comes back when the contact or its f_avatars text is
     * missing, or when the text does not parse as a JSON array.
     */
    public JSONArray getAppContactAvatars(long userId){
        JSONArray jsonArray = new JSONArray();
        AppContact appContact = getAppContact(userId);
        if (appContact != null && appContact.f_avatars != null) {
            try {
                jsonArray = new JSONArray(appContact.f_avatars);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<AppContact> getAppFriendsByUserId(long userId){
        // The subquery picks the owner's f_type 0 relations ordered by f_order; the inner join
        // drops any relation whose user has no AppContact row.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId});
    }

    public List<AppContact> getAppFriendsByUserId(long userId, String keyword){
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId " +
                " WHERE AC.f_nickname LIKE ? COLLATE NOCASE";
        // The keyword is wrapped in % on both sides, so it matches anywhere in the nickname, and
        // NOCASE ignores ASCII case: for keyword "ab", the nickname "xABy" matches.
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId, "%" + keyword + "%"});
    }

    public List<AppContact> getAppStrangerByUserId(long userId){
        // Same join as the f_type 0 query, but for f_type 1 rows.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 1 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId});
    }

    public List<AppContact> getAppBlacklistByUserId(long userId){
        // Same join, but for f_type 2 rows.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 2 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId});
    }

    public List<AppContact> getAppContactByUserId(long userId) {
        // No f_type filter, so relations of every type are returned, including values other than
        // 0, 1 and 2.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId});
    }

    // 获取个人通讯录数据
    public List<AppContact> getAppPersonContactByUserId(long userId){
        // Limited to f_type 0, 1 and 2, unlike getAppContactByUserId, which accepts any type.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type IN (0,1,2) ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId});
    }

    /**
     * Looks up the contact whose f_userId is the account's userId string after parsing by
     * StringUtils.parseLong; returns null when no such contact is stored.
     */
    public AppContact  getMySelfContact(){
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        AppContact myselfApp = null;
        if (account != null) {
            myselfApp = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(account.userId));
        } else {
            long userId = StringUtils.parseLong(ViewUtils.getCurrentUserId());
            myselfApp = AppContactManager.getInstance().getAppContact(userId);
        }
        return myselfApp;
    }

    public List<AppContact> getAppFriendsWithMainRoleByUserId(long userId, String keyword){
        // Keeps only friends whose f_mainRoleId is above zero. The same keyword is bound twice so
        // it can match either the nickname or the main role name.
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId " +
                " WHERE AC.f_mainRoleId > 0 AND (AC.f_nickname LIKE ? COLLATE NOCASE OR AC.f_mainRoleName LIKE ? COLLATE NOCASE)";
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId, "%" + keyword + "%", "%" + keyword + "%"});
    }

    public List<AppContact> getAppFriendsWithMainRoleByUserIdAndInteractType(long userId, String keyword, int interactType){
        String sql = "SELECT AC.* FROM " +
                "(SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF " +
                "INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId " +
                " WHERE AC.f_mainRoleId > 0 AND f_isInteract = ? AND (AC.f_nickname LIKE ? COLLATE NOCASE OR AC.f_mainRoleName LIKE ? COLLATE NOCASE)";
        // The bind order must follow the placeholders: owner id, interact type, then the keyword
        // for the nickname and again for the role name.
        return AppContactStorage.getInstance().rawQueryItemList(sql, new String[]{"" + userId, "" + interactType, "%" + keyword + "%", "%" + keyword + "%"});
    }
}
