/*
 * Stores ContactProperties rows through the generic Storage base. It builds the table description
 * from a fresh item, creates empty items, and returns null for every event id, so it names no add,
 * modify or delete event.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.DBItem;

public class ContactPropertiesStorage extends Storage<ContactProperties> {
    public ContactPropertiesStorage() {
        super();
    }

    /**
     * Lazily created singleton; volatile supports the unlocked first check in getInstance.
     */
    private volatile static ContactPropertiesStorage sInstance = null;

    public static ContactPropertiesStorage getInstance() {
        if (sInstance == null) {
            synchronized (ContactPropertiesStorage.class) {
                if (sInstance == null) {
                    sInstance = new ContactPropertiesStorage();
                }
            }
        }

        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        // Builds a throwaway ContactProperties on each call just to read its DBInfo.
        return new ContactProperties().getDBInfo();
    }

    @Override
    public ContactProperties getNewItem() {
        return new ContactProperties();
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
}
