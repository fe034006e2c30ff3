/*
 * Gives the generic Storage base what it needs for AppContact rows: the shared static table
 * description, new empty items, and the contact event ids for add, modify and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.DBItem;

public class AppContactStorage extends Storage<AppContact> {
    public AppContactStorage() {
        super();
    }

    /**
     * Lazily created single instance; volatile so the unlocked check in getInstance sees a fully
     * constructed object.
     */
    private volatile static AppContactStorage sInstance = null;

    public static AppContactStorage getInstance() {
        if (sInstance == null) {
            synchronized (AppContactStorage.class) {
                if (sInstance == null) {
                    sInstance = new AppContactStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        // Returns the one static DBInfo, so every call yields the same object rather than building
        // an item.
        return AppContact.dbInfo;
    }

    @Override
    public AppContact getNewItem() {
        return new AppContact();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_APPCONTACT_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_APPCONTACT_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_APPCONTACT_DEL;
    }
}
