/*
 * Singleton storage for role rows that supplies the Role table info, a Role factory for reading
 * cursors, and the role add, modify and delete event ids to the generic Storage logic.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;

public class RoleStorage extends Storage<Role> {

    private static volatile RoleStorage sInstance = null;

    public static RoleStorage getInstance() {
        if (sInstance == null) {
            synchronized (RoleStorage.class) {
                if (sInstance == null) {
                    sInstance = new RoleStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        // Builds a throwaway Role only to read its table info; the Storage constructor calls this
        // once and caches the result.
        return (new Role()).getDBInfo();
    }

    @Override
    public Role getNewItem() {
        return new Role();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_ROLE_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_ROLE_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_ROLE_DEL;
    }
}
