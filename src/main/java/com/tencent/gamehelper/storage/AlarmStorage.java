/*
 * Stores AlarmItem rows through the generic Storage base. It supplies the table description, a
 * factory for empty items and the event ids for add, modify and delete, and it adds a lookup by
 * alarm type and linked id.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.AlarmItem;
import com.tencent.gamehelper.model.DBItem;

import java.util.List;

public class AlarmStorage extends Storage<AlarmItem>
{
    public AlarmStorage()
    {
        super();
    }

    private volatile static AlarmStorage sInstance = null;

    /**
     * Double-checked locking. Because the field is volatile, the unlocked first check sees only a
     * fully built instance. The second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static AlarmStorage getInstance()
    {
        if (sInstance == null)
        {
            synchronized (AlarmStorage.class)
            {
                if (sInstance == null)
                {
                    sInstance = new AlarmStorage();
                }
            }
        }

        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo()
    {
        return new AlarmItem().getDBInfo();
    }

    @Override
    public AlarmItem getNewItem()
    {
        return new AlarmItem();
    }

    @Override
    public EventId getAddEventId()
    {
        return EventId.ON_STG_ALARM_ADD;
    }

    @Override
    public EventId getMODEventId()
    {
        return EventId.ON_STG_ALARM_MOD;
    }

    @Override
    public EventId getDELEventId()
    {
        return EventId.ON_STG_ALARM_DEL;
    }

    /**
     * Both keys are sent as decimal strings, so type 3 and id 42 become the arguments "3" and
     * "42". If several rows match, which one comes first is not fixed here.
     */
    public AlarmItem getAlarmItem(int type,long alarmId){
        List<AlarmItem> items = getSelectItemList("f_alarmType = ? AND f_linkId = ?",new String[]{type+"",alarmId+""});

        AlarmItem item = null;
        // Treats a null list and an empty list alike and leaves item null.
        if(items == null || items.size() == 0){
        }else {
            item = items.get(0);

        }
        return item;
    }

}
