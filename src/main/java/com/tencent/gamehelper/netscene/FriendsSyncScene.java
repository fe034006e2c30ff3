/*
 * Downloads the user's friend list for one game and mirrors it into local storage. parseResult
 * turns each entry of data.list into an AppContact plus an AppFriendShip of type 0, ordered by
 * array index, and saves both lists. It then deletes every relation returned by
 * getAppFriendShipByUserId for this user that the server list no longer contains. The userId
 * parsed in the constructor owns the new relations and keys that local lookup, so parsing and
 * reconciliation always use the same id.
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

public class FriendsSyncScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Stays 0 when account info is missing or its userId is not numeric, because the constructor
     * catches the parse failure.
     */
    private long userId;

    public FriendsSyncScene(int gameId) {
        // The one-argument form sends sort type 0.
        this(gameId, 0);
    }

    public FriendsSyncScene(int gameId, int sortType) {
        try {
            userId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
        }catch (Exception e){
        }
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("sort", sortType);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/user/friends";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        // Any nonzero status or loginStatus leaves stored friends and relations as they are.
        if (status == 0 && loginStatus == 0) {
            List<AppContact> friends = new ArrayList<AppContact>();
            List<AppFriendShip> friendShips = new ArrayList<AppFriendShip>();
            JSONObject jsonData = data.optJSONObject("data");
            if (jsonData != null) {
                JSONArray jsonArray = jsonData.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            AppContact contact = AppContact.initFromJson(jsonObject);
                            if (contact != null) {
                                friends.add(contact);
                                AppFriendShip friendShip = new AppFriendShip();
                                friendShip.f_belongToUserId = userId;
                                // The order follows the raw array index, so entries skipped as
                                // null or unparsable leave gaps in f_order.
                                friendShip.f_order = i;
                                friendShip.f_type = 0;
                                friendShip.f_userId = contact.f_userId;
                                friendShips.add(friendShip);
                            }
                        }
                    }
                }
            }
            if (friends.size() > 0) {
                AppContactStorage.getInstance().addOrUpdateList(friends);
            }
            if (friendShips.size() > 0) {
                AppFriendShipStorage.getInstance().addOrUpdateList(friendShips);
            }

            // Keys join friend id and owner id with "_". For example, server friends 5 and 7 for
            // owner 100 keep "5_100" and "7_100", and a stored relation for friend 9 is deleted. A
            // missing or empty list marks every relation from the lookup as stale.
            Set<String> serverKeys = new HashSet<String>();
            List<AppFriendShip> staleShips = new ArrayList();
            for (AppFriendShip appFriendShip : friendShips) {
                serverKeys.add(appFriendShip.f_userId+"_"+appFriendShip.f_belongToUserId);
            }
            List<AppFriendShip> list = AppFriendShipManager.getInstance().getAppFriendShipByUserId(userId);
            for (AppFriendShip appFriendShip : list) {
                if (!serverKeys.contains(appFriendShip.f_userId+"_"+appFriendShip.f_belongToUserId)) {
                    staleShips.add(appFriendShip);
                }
            }
            if (staleShips.size() > 0) {
                AppFriendShipStorage.getInstance().delList(staleShips);
            }
        }
        return 0;
    }
}
