/*
 * Singleton storage for League records: supplies their table description, a blank item factory,
 * and the league add, modify and delete event ids.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.League;

/**
 * 赛事model的存储类
 */
public class LeagueStorage extends Storage<League> {

	private static volatile LeagueStorage sInstance = null;

	/**
	 * Double-checked lazy creation on the volatile field; the lock is taken only while the
	 * instance is still null.
	 */
	public static LeagueStorage getInstance() {
		if (sInstance == null) {
			synchronized (LeagueStorage.class) {
				if (sInstance == null) {
					sInstance = new LeagueStorage();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		// Builds a new League on each call just to read its DBInfo.
		return new League().getDBInfo();
	}

	@Override
	public League getNewItem() {
		return new League();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_LEAGUE_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return EventId.ON_STG_LEAGUE_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_LEAGUE_DEL;
	}

}
