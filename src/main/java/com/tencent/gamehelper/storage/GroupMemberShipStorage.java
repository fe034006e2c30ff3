package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GroupMemberShip;

/**
 * Storage for GroupMemberShip rows that posts the ON_STG_GROUPMEMBERSHIP events on change.
 */
public class GroupMemberShipStorage extends Storage<GroupMemberShip> {
    public GroupMemberShipStorage() {
        super();
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static GroupMemberShipStorage sInstance = null;

    public static GroupMemberShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (GroupMemberShipStorage.class) {
                if (sInstance == null) {
                    sInstance = new GroupMemberShipStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return GroupMemberShip.dbInfo;
    }

    @Override
    public GroupMemberShip getNewItem() {
        return new GroupMemberShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_DEL;
    }
}
