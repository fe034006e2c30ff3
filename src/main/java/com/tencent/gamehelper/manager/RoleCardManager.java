package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;

import java.util.List;

/**
 * Reads the stored role cards.
 */
public class RoleCardManager {
    private static volatile RoleCardManager sInstance = null;

    public static RoleCardManager getInstance() {
        if (sInstance == null) {
            synchronized (RoleCardManager.class) {
                if (sInstance == null) {
                    sInstance = new RoleCardManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The card of the role in the game, or null.
     */
    public RoleCard getRoleCardByRoleId(long roleId, int gameId) {
        List<RoleCard> list = RoleCardStorage.getInstance().getSelectItemList("f_roleId = ? AND f_gameId = ?", new String[]{"" + roleId, "" + gameId});
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
