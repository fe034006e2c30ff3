/*
 * Singleton storage for RoleFriendShip records. It connects the static table description, a blank
 * item factory and the role-friendship add, modify and delete event ids to the Storage base.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleFriendShip;

public class RoleFriendShipStorage extends Storage<RoleFriendShip> {
	private static volatile RoleFriendShipStorage sInstance = null;

	/**
	 * Volatile double-checked lazy creation: it locks only while the instance is null and checks
	 * again inside the lock.
	 */
	public static RoleFriendShipStorage getInstance() {
		if (sInstance == null) {
			synchronized (RoleFriendShipStorage.class) {
				if (sInstance == null) {
					sInstance = new RoleFriendShipStorage();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return RoleFriendShip.dbInfo;
	}

	@Override
	public RoleFriendShip getNewItem() {
		return new RoleFriendShip();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_ROLEFRIENDSHIP_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return EventId.ON_STG_ROLEFRIENDSHIP_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_ROLEFRIENDSHIP_DEL;
	}
}
