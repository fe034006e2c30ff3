/*
 * Reads and deletes a game's stored search keywords through SearchKeyStorage, listing them newest
 * first by f_searchTime or matching them by case-insensitive substring.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.storage.SearchKeyStorage;

import java.util.List;

public class SearchKeyManager {
    private static volatile SearchKeyManager sInstance = null;

    public static SearchKeyManager getInstance() {
        if (sInstance == null) {
            synchronized (SearchKeyManager.class) {
                if (sInstance == null) {
                    sInstance = new SearchKeyManager();
                }
            }
        }
        return sInstance;
    }

    public List<SearchKey> getKeys() {
        return SearchKeyStorage.getInstance().getAllItem();
    }

    /**
     * A count of 0 or less is passed as the limit string "0"; otherwise count 5 with gameId 7
     * gives limit "5" on rows where f_gameId is "7".
     */
    public List<SearchKey> getNewestKeys(int count, int gameId) {
        String limint = (count > 0 ? ""+count : "0");
        String sql = "f_gameId = ?";
        String[] params = new String[] {""+gameId};
        return SearchKeyStorage.getInstance().getSelectItemList(sql, params, "f_searchTime DESC", limint);
    }

    public List<SearchKey> getSimilarKeys(String key, int count, int gameId) {
        String limint = (count > 0 ? ""+count : "0");
        // The key is wrapped as %key%, and NOCASE makes "ab" match "xAbc"; any % or _ inside the
        // key also act as LIKE wildcards.
        String sql = "f_gameId = ? AND f_key LIKE ? COLLATE NOCASE ";
        String[] params = new String[] {""+gameId,"%"+key+"%"};
        return SearchKeyStorage.getInstance().getSelectItemList(sql, params, "f_searchTime DESC", limint);
    }

    /**
     * 删除记录
     */
    public int deleteKey(String key, int gameId) {
        return SearchKeyStorage.getInstance().delete(key, gameId);
    }
}
