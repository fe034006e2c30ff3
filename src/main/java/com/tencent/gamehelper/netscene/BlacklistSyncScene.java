/*
 * Downloads the user's blacklist for one game and mirrors it into local storage. parseResult turns
 * each entry of data.list into an AppContact plus an AppFriendShip of type 2, whose order is the
 * entry's index, and saves both lists. It then deletes every locally stored blacklist relation
 * that the server list no longer contains. The userId read in the constructor is reused in
 * parseResult, both as the owner of each relation and as the key for the local lookup.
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

public class BlacklistSyncScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * The platform user id as a long. It stays 0 when account info is missing or its userId is not
     * numeric, because the constructor catches that exception and carries on.
     */
    private long userId;

    public BlacklistSyncScene(int gameId) {
        try {
            userId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
        }catch (Exception e){
        }
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/user/blacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        // A nonzero status or loginStatus leaves local data untouched.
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
                                // f_order is the raw array index, so skipped entries leave gaps.
                                // For example, if only entries 0 and 2 parse, the orders are 0 and
                                // 2.
                                friendShip.f_order = i;
                                friendShip.f_type = 2;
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

            // Relations are matched by the key "userId_ownerId". For example, if the server lists
            // users 5 and 7 for owner 100, the keys are "5_100" and "7_100", and a local relation
            // for user 9 is deleted. A missing or empty server list makes every local blacklist
            // relation stale.
            Set<String> serverKeys = new HashSet<String>();
            List<AppFriendShip> staleShips = new ArrayList();
            for (AppFriendShip appFriendShip : friendShips) {
                serverKeys.add(appFriendShip.f_userId+"_"+appFriendShip.f_belongToUserId);
            }
            List<AppFriendShip> list = AppFriendShipManager.getInstance().getAppBlacklistByUserId(userId);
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
