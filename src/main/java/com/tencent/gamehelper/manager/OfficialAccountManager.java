package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import java.util.List;

/**
 * Reads the stored official accounts.
 */
public class OfficialAccountManager {
    private static volatile OfficialAccountManager sInstance = null;

    public static OfficialAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (OfficialAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new OfficialAccountManager();
                }
            }
        }
        return sInstance;
    }

    public List<OfficialAccountsItem> getOfficialAccountListByGameId(int gameId) {
        return OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?", new String[]{"" + gameId});
    }

    /**
     * The account with this id, or null.
     */
    public OfficialAccountsItem getOfficialAccountById(long accountId) {
        List<OfficialAccountsItem> list = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?", new String[]{"" + accountId});
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
