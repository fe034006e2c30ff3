/*
 * Singleton storage for saved search keys. It posts no add, modify or delete events, and it adds a
 * delete that matches on key text and game id.
 */
package com.tencent.gamehelper.storage;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.SearchKey;

/**
 * 搜索关键字数据库实现类.
 */

public class SearchKeyStorage extends Storage<SearchKey> {

    private static volatile SearchKeyStorage sInstance = null;

    public static SearchKeyStorage getInstance() {
        if (sInstance == null) {
            synchronized (SearchKeyStorage.class) {
                if (sInstance == null) {
                    sInstance = new SearchKeyStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return SearchKey.dbInfo;
    }

    @Override
    public SearchKey getNewItem() {
        return new SearchKey();
    }

    @Override
    public EventId getAddEventId() {
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return null;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }

    /**
     * Deletes every row whose key and game id both match and returns the number removed. A null or
     * empty key returns 0 without opening the database, and like the other paths here this method
     * posts no event.
     */
    public int delete(String key, int gameId) {
        if (TextUtils.isEmpty(key))
            return 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        return db.delete(SearchKey.dbInfo.tableName, "f_key = ? AND f_gameId = ?", new String[]{"" + key, "" + gameId});
    }
}
