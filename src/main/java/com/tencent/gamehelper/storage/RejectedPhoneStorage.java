/*
 * Singleton storage for RejectedPhone rows. It has add and delete event ids but none for
 * modification, and it counts calls whose time is later than the current formatted date.
 */
package com.tencent.gamehelper.storage;

import com.tencent.common.collection.DateFormatter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.notification.RejectedPhone;

import java.util.Date;

public class RejectedPhoneStorage extends Storage<RejectedPhone> {
	private static volatile RejectedPhoneStorage sInstance = null;
	/**
	 * Synchronized as a whole, so every call takes the class lock, not only the first.
	 */
	public synchronized static RejectedPhoneStorage getInstance() {
		if (sInstance == null) {
			sInstance = new RejectedPhoneStorage();
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return RejectedPhone.dbInfo;
	}

	@Override
	public RejectedPhone getNewItem() {
		return new RejectedPhone();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_REJECT_PHONE_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return null;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_REJECT_PHONE_DEL;
	}
	
	public int getTodayRejectPhoneCount(){
		// Counts rows whose f_phone_time compares greater than DateFormatter.format of the moment
		// of the call. It loads the full matching list and takes its size.
		String whereClause = "f_phone_time > ?";
		return getSelectItemList(whereClause, new String[]{""+DateFormatter.format(new Date())}).size();
	}
}
