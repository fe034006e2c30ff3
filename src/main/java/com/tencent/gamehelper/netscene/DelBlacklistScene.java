/*
 * Removes a user from the current account's blacklist through /user/delblacklist, and on success
 * deletes the matching local friendship record. Both ids are captured in the constructor.
 * parseResult uses them for the lookup, or shows the server message as a toast when either code is
 * nonzero.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelBlacklistScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    private long selfUserId;
    private long friendUserId;

    public DelBlacklistScene(long userId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // The account userId is a string parsed with Long.valueOf, so it must hold a decimal
        // number. The raw string is what goes into params.
        selfUserId = Long.valueOf(accountInfo.userId);
        friendUserId = userId;

        params.put("userId", accountInfo.userId);
        params.put("friendUserId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delblacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {

        if (code == 0 && subcode == 0){
            // The lookup takes the other user first and self second. If no record exists locally,
            // a successful reply changes nothing.
            AppFriendShip ship = AppFriendShipManager.getInstance().getShip(friendUserId, selfUserId);
            if (ship != null) {
                AppFriendShipStorage.getInstance().del(ship, true);
            }
        } else {
            // Prepending "" turns a null message into the text "null" instead of passing null to
            // the toast.
            TGTToast.showToast(""+message);
        }
        return 0;
    }
}
