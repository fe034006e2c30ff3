/*
 * Singleton storage for session rows that feeds the Session table info, a Session factory and the
 * session add, modify and delete event ids into the generic Storage logic.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Session;

public class SessionStorage extends Storage<Session> {

    private static volatile SessionStorage sInstance = null;

    public static SessionStorage getInstance() {
        if (sInstance == null) {
            synchronized (SessionStorage.class) {
                if (sInstance == null) {
                    sInstance = new SessionStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        // A fresh Session is built just to read its table info; the Storage constructor calls this
        // once and keeps the result in mDbInfo.
        return (new Session()).getDBInfo();
    }

    @Override
    public Session getNewItem() {
        return new Session();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_SESSION_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_SESSION_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_SESSION_DEL;
    }
}
