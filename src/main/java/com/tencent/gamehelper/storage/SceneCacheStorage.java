/*
 * Singleton storage for scene cache rows that uses the generic Storage reads and writes with the
 * SceneCache table info.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.SceneCache;

public class SceneCacheStorage extends Storage<SceneCache> {

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile SceneCacheStorage sInstance = null;

    public static SceneCacheStorage getInstance() {
        if(sInstance == null) {
            synchronized (SceneCacheStorage.class) {
                if(sInstance == null) {
                    sInstance = new SceneCacheStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return SceneCache.dbInfo;
    }

    @Override
    public SceneCache getNewItem() {
        return new SceneCache();
    }

    @Override
    public EventId getAddEventId() {
        // Returning null for all three event ids makes Storage skip posting, so writes to this
        // table notify no subscribers.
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
}
