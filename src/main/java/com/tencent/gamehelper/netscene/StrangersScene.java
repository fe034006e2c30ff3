/*
 * Syncs the signed-in user's stranger list for a game with local storage. The constructor resolves
 * the user id and builds the request. parseResult turns each response entry into an AppContact
 * plus an AppFriendShip row of type 1 and stores both lists, then deletes the local stranger rows
 * that the response no longer contains. replaceExisting is passed unchanged to each storage call.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.AppFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrangersScene extends BaseNetScene {
	
	private long selfUserId;
	private Map<String, Object> params = new HashMap<String, Object>();
	private boolean replaceExisting = true;
	
	public StrangersScene(int gameId) {
		try {
			// If the account info is missing or userId is not a number, the exception is swallowed
			// and selfUserId stays 0; that 0 is then sent and used as the owner of every stored
			// row.
			selfUserId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
		} catch (Exception e) {
		}
		params.put("userId", selfUserId);
		params.put("gameId", gameId);
		params.put("apiVersion", 2);
	}
	
	public StrangersScene(int gameId, boolean replaceExisting) {
		this(gameId);
		this.replaceExisting = replaceExisting;
	}
	
	@Override
	protected String getCmdPath() {
		return "/user/strangers";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		if (errType == 0 && errCode == 0) {
			List<AppContact> appContactList = new ArrayList<AppContact>();
			List<AppFriendShip> appFriendShips = new ArrayList<AppFriendShip>();
			JSONObject dataJsonObject = responseData.optJSONObject("data");
			if (dataJsonObject != null) {
				JSONArray listJsonArray = dataJsonObject.optJSONArray("list");
				if (listJsonArray != null) {
					for (int i = 0; i < listJsonArray.length(); i++)
					{
						JSONObject object = listJsonArray.optJSONObject(i);
						if (object == null) continue;
						AppContact appContact = AppContact.initFromJson(object);
						if (appContact == null) continue;
						appContactList.add(appContact);
						AppFriendShip appFriendShip = new AppFriendShip();
				        appFriendShip.f_belongToUserId = selfUserId;
				        // The order is the entry's index in the response, so skipped entries leave
				        // gaps; e.g. a null entry at index 1 gives orders 0 and 2.
				        appFriendShip.f_order = i;
				        appFriendShip.f_type = 1;
				        appFriendShip.f_userId = appContact.f_userId;
				        appFriendShips.add(appFriendShip);
					}
				}
			}
			if (appContactList.size() > 0) {
			    AppContactStorage.getInstance().addOrUpdateList(appContactList, replaceExisting);
			}
			if (appFriendShips.size() > 0) {
			    AppFriendShipStorage.getInstance().addOrUpdateList(appFriendShips, replaceExisting);
			}
			// Rows are matched on userId_belongToUserId; when the list is empty or missing the set
			// is empty, so every stored stranger of this user is deleted.
			Set<String> set = new HashSet<String>();
			List<AppFriendShip> deletedStrangerList = new ArrayList<AppFriendShip>();
			for (AppFriendShip appFriendShip : appFriendShips) {
				set.add(appFriendShip.f_userId + "_" + appFriendShip.f_belongToUserId);
			}
			for (AppFriendShip appFriendShip : AppFriendShipManager.getInstance().getAppStrangerByUserId(selfUserId)) {
				if (!set.contains(appFriendShip.f_userId + "_" + appFriendShip.f_belongToUserId)) {
					deletedStrangerList.add(appFriendShip);
				}
			}
			if (deletedStrangerList.size() > 0) {
				AppFriendShipStorage.getInstance().delList(deletedStrangerList, replaceExisting);
			}
		}
		return 0;
	}

}
