/*
 * Singleton storage for social friendship rows. The generic Storage methods do the SQL, while this
 * class names the table through SnsFriendShip.dbInfo and supplies the friendship event ids that
 * subscribers receive after writes.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.SnsFriendShip;

/**
 * Sns好友关系数据层获取类
 */
public class SnsFriendShipStorage extends Storage<SnsFriendShip> {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance never sees a
     * partly built instance.
     */
    private static volatile SnsFriendShipStorage sInstance = null;

    public static SnsFriendShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (SnsFriendShipStorage.class) {
                if (sInstance == null) {
                    sInstance = new SnsFriendShipStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return SnsFriendShip.dbInfo;
    }

    @Override
    public SnsFriendShip getNewItem() {
        return new SnsFriendShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_SNSFRIENDSHIP_DEL;
    }
}
