/*
 * Adapts the generic Storage base to AppFriendShip rows. It returns the class's static table
 * description, creates empty items for the base to fill, and names the friendship events used for
 * add, modify and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.DBItem;

public class AppFriendShipStorage extends Storage<AppFriendShip> {
    public AppFriendShipStorage() {
        super();
    }

    private volatile static AppFriendShipStorage sInstance = null;

    /**
     * Double-checked locking on the class; the volatile field keeps the unlocked first read from
     * seeing a half-built instance.
     */
    public static AppFriendShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (AppFriendShipStorage.class) {
                if (sInstance == null) {
                    sInstance = new AppFriendShipStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        // Hands back the static AppFriendShip.dbInfo, the same object on every call.
        return AppFriendShip.dbInfo;
    }

    @Override
    public AppFriendShip getNewItem() {
        return new AppFriendShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_APPFRIENDSHIP_DEL;
    }
}
