/*
 * Singleton storage for OfficialAccountsItem rows. It gives the base Storage the static table
 * description, a blank item factory and the official-account add, modify and delete event ids.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;

public class OfficialAccountsStorage extends Storage<OfficialAccountsItem>{
	
	private static volatile OfficialAccountsStorage sInstance=null;
	/**
	 * Creates the instance lazily under the class lock, checking for null before and after locking
	 * so that later calls skip the lock.
	 */
	public static OfficialAccountsStorage getInstance(){
		if(sInstance==null){
			synchronized (OfficialAccountsStorage.class) {
				if(sInstance==null){
					sInstance=new OfficialAccountsStorage();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return OfficialAccountsItem.dbInfo;
	}

	@Override
	public OfficialAccountsItem getNewItem() {
		return new OfficialAccountsItem();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_OFFICIAL_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return EventId.ON_STG_OFFICIAL_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_OFFICIAL_DEL;
	}

}
