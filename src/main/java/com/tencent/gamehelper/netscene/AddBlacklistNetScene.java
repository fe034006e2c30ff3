/*
 * Reports a blacklist addition for the logged-in account and, once the server accepts it, records
 * the relation locally. The constructor captures both user ids and fills the parameter map,
 * getCmdPath and getParams hand the base class a fixed path and that map, and parseResult writes
 * the local record.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddBlacklistNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private long userId;
    private long friendUserId;

    public AddBlacklistNetScene(long friendUserId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Kept as a long so parseResult can set it as f_belongToUserId without reading the account
        // again.
        userId = Long.valueOf(info.userId);
        this.friendUserId = friendUserId;
        params.put("userId", info.userId);
        params.put("friendUserId", friendUserId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addblacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc,
                              JSONObject data) {
        // Only a response with both codes zero writes the row; any other result leaves local
        // storage untouched, and 0 is returned either way.
        if (errCode == 0 && retCode == 0) {
            AppFriendShip friendShip = new AppFriendShip();
            friendShip.f_userId = friendUserId;
            friendShip.f_belongToUserId = userId;
            friendShip.f_type = 2;
            AppFriendShipStorage.getInstance().addOrUpdate(friendShip);
        }
        return 0;
    }

}
