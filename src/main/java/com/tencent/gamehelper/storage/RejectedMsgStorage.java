/*
 * Singleton storage for RejectedMessage rows. It has add and delete event ids but none for
 * modification, and it counts messages whose time is later than the current formatted date.
 */
package com.tencent.gamehelper.storage;

import com.tencent.common.collection.DateFormatter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.notification.RejectedMessage;

import java.util.Date;

public class RejectedMsgStorage extends Storage<RejectedMessage> {
	private static volatile RejectedMsgStorage sInstance = null;
	/**
	 * The whole method is synchronized, so every call takes the class lock, not only the first.
	 */
	public synchronized static RejectedMsgStorage getInstance() {
		if (sInstance == null) {
			sInstance = new RejectedMsgStorage();
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return RejectedMessage.dbInfo;
	}

	@Override
	public RejectedMessage getNewItem() {
		return new RejectedMessage();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_REJECT_MSG_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return null;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_REJECT_MSG_DEL;
	}
	
	public int getTodayRejectMessageCount(){
		// Counts rows whose f_msg_time compares greater than DateFormatter.format of the moment of
		// the call. It loads the matching list and takes its size.
		String whereClause = "f_msg_time > ?";
		return getSelectItemList(whereClause, new String[]{""+DateFormatter.format(new Date())}).size();
	}
}
