/*
 * Singleton storage for RoleCard records: gives the base Storage the card table description and a
 * blank item factory, and no add, modify or delete event ids.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleCard;

public class RoleCardStorage extends Storage<RoleCard> {
	private static volatile RoleCardStorage sInstance = null;

	/**
	 * Double-checked lazy creation on the volatile field.
	 */
	public static RoleCardStorage getInstance() {
		if (sInstance == null) {
			synchronized (RoleCardStorage.class) {
				if (sInstance == null) {
					sInstance = new RoleCardStorage();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		// Builds a new RoleCard on each call only to read its DBInfo.
		return new RoleCard().getDBInfo();
	}

	@Override
	public RoleCard getNewItem() {
		return new RoleCard();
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
