/*
 * Singleton storage for MomentPersonalData. It passes the static table description, a blank item
 * factory and the moment-personal add, modify and delete event ids to the shared Storage base.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.MomentPersonalData;

public class MomentPersonalStorage extends Storage<MomentPersonalData> {
	
	private static volatile MomentPersonalStorage sInstance = null;
	
	/**
	 * Double-checked lazy creation: the unlocked check avoids locking after the first call, and
	 * the locked check prevents a second instance.
	 */
	public static MomentPersonalStorage getInstance() {
		if (sInstance == null) {
			synchronized (MomentPersonalStorage.class) {
				if (sInstance == null) {
					sInstance = new MomentPersonalStorage();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		// Returns the shared static DBInfo instead of one built from a new item.
		return MomentPersonalData.dbInfo;
	}

	@Override
	public MomentPersonalData getNewItem() {
		return new MomentPersonalData();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_MOMENT_PERSONAL_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return EventId.ON_STG_MOMENT_PERSONAL_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_MOMENT_PERSONAL_DEL;
	}

}
