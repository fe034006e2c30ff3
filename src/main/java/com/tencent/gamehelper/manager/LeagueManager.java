/*
 * Looks up one League row in LeagueStorage by game id, league id and type, through a lazily
 * created singleton.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.storage.LeagueStorage;

import java.util.List;

public class LeagueManager {
	
	private static volatile LeagueManager sInstance = null;
	
	public static LeagueManager getInstance() {
		
		if (sInstance == null) {
			synchronized (LeagueManager.class) {
				if (sInstance == null) {
					sInstance = new LeagueManager();
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * The all-leagues entry is the row stored with league id 0 and type 0.
	 */
	public League getAllLeagueItem(int gameId) {
		return getLeagueItem(gameId, 0L, 0);
	}
	
	public League getLeagueItem(int gameId, long leagueId, int type) {
		List<League> list = LeagueStorage.getInstance().getSelectItemList("f_gameId = ? AND f_leagueId = ? AND f_type = ?", 
				new String[]{gameId + "", leagueId + "", type + ""});
		// First matching row, or null when none match.
		return (list != null && list.size() > 0 ? list.get(0) : null);
	}
}
