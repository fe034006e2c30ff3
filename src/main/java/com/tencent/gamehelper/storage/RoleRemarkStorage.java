/*
 * Singleton storage for role remark rows. It plugs the remark table info, an item factory and the
 * three remark event ids into the generic Storage operations, and adds one lookup that returns all
 * remarks for a role.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleRemarkItem;

import java.util.List;

public class RoleRemarkStorage extends Storage<RoleRemarkItem> {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile RoleRemarkStorage instance = null;

    public static RoleRemarkStorage getInstance() {
        if(instance == null) {
            synchronized (RoleRemarkStorage.class) {
                if(instance == null) {
                    instance = new RoleRemarkStorage();
                }
            }
        }
        return instance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return RoleRemarkItem.dbInfo;
    }

    @Override
    public RoleRemarkItem getNewItem() {
        return new RoleRemarkItem();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_ROLE_REMARK_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_ROLE_REMARK_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_ROLE_REMARK_DEL;
    }

    public List<RoleRemarkItem> getRemarkItems(long roleId) {
        // The role id is bound as a string to f_roleId; a role with no remarks yields an empty
        // list.
        return getSelectItemList("f_roleId = ?", new String[] {roleId + ""});
    }
}
