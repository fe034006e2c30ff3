/*
 * Deletes a friend through /user/delfriend. On success the local friendship record for the pair is
 * removed and a session-folder change event is posted. Any nonzero code shows the server message
 * in a toast instead.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelFriendScene extends BaseNetScene
{
    private long selfUserId;
    private long friendUserId;
    /**
     * Package-visible, unlike the other fields. getParams returns this same instance.
     */
    Map<String, Object> params = new HashMap<String, Object>();

    public DelFriendScene(long userId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Long.valueOf requires the account's userId string to be numeric. The string form is
        // still what gets sent.
        selfUserId = Long.valueOf(accountInfo.userId);
        friendUserId = userId;

        params.put("userId", accountInfo.userId);
        params.put("friendUserId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delfriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        if (code == 0 && subcode == 0){
            AppFriendShip ship = AppFriendShipManager.getInstance().getShip(friendUserId, selfUserId);
            if (ship != null) {
                AppFriendShipStorage.getInstance().del(ship, true);
                // The event is posted only after a local record was actually deleted. A successful
                // reply with no cached record posts nothing.
                EventCenter.getInstance().postEvent(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
            }
        } else {
            // A null message is shown as the text "null" because of the string concatenation.
            TGTToast.showToast(""+message);
        }
        return 0;
    }
}
