/*
 * Queries the AppFriendShip rows owned by a user through f_belongToUserId. It can fetch all of
 * them, those of one f_type, or the row linking the owner to one other user. The list methods
 * return storage results as they are, the check methods turn a non-empty result into true, and
 * getShip returns the first row. Every value is bound as a string through AppFriendShipStorage.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;

import java.util.List;

public class AppFriendShipManager {

    private static volatile AppFriendShipManager sInstance = null;

    public static AppFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (AppFriendShipManager.class) {
                if (sInstance == null) {
                    sInstance = new AppFriendShipManager();
                }
            }
        }
        return sInstance;
    }

    public List<AppFriendShip> getAppFriendShipByUserId(long userId){
        // The owner's f_type 0 rows, in whatever order storage returns them.
        return AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_type = 0", new String[]{"" + userId});
    }

    public List<AppFriendShip> getAppStrangerByUserId(long userId){
        return AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_type = 1", new String[]{"" + userId});
    }

    public List<AppFriendShip> getAppBlacklistByUserId(long userId){
        return AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_type = 2", new String[]{"" + userId});
    }

    public List<AppFriendShip> getAppShipByUserId(long userId) {
        // The only list query here that sorts, by f_order ascending, and it accepts every f_type.
        return AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ?", new String[]{"" + userId}, "f_order asc", null);
    }

    /**
     * Arguments arrive as (other user, owner) but are bound owner first to match the where clause:
     * shipExist(42, 7) looks for a row owned by user 7 whose f_userId is 42. A row of any f_type
     * counts.
     */
    public boolean shipExist(long userId, long belongUserId){
        List<AppFriendShip> shipList = AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_userId = ?", new String[]{"" + belongUserId, "" + userId});
        return shipList != null && shipList.size() > 0;
    }

    /**
     * Same lookup as shipExist, restricted to f_type 0; false for a null or empty result.
     */
    public boolean isAppFriend(long userId, long belongUserId){
        List<AppFriendShip> shipList = AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_userId = ? AND f_type = 0", new String[]{"" + belongUserId, "" + userId});
        return shipList != null && shipList.size() > 0;
    }

    public boolean isAppStranger(long userId, long belongUserId){
        List<AppFriendShip> shipList = AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_userId = ? AND f_type = 1", new String[]{"" + belongUserId, "" + userId});
        return shipList != null && shipList.size() > 0;
    }

    public boolean isAppBlacklist(long userId, long belongUserId){
        List<AppFriendShip> shipList = AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_userId = ? AND f_type = 2", new String[]{"" + belongUserId, "" + userId});
        return shipList != null && shipList.size() > 0;
    }

    /**
     * Returns the first matching row of any type, or null when none exists.
     */
    public AppFriendShip  getShip(long userId, long belongUserId){
        List<AppFriendShip> shipList = AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ? AND f_userId = ?", new String[]{"" + belongUserId, "" + userId});
        return shipList != null && shipList.size() > 0 ? shipList.get(0) : null;
    }
}
