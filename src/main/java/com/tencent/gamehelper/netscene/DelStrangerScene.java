/*
 * Removes a stranger relation through /user/delstranger. Success deletes the local friendship
 * record found by the other user's id and self's id. Failure shows the server message in a toast.
 * Both ids are fixed when the scene is built.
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

public class DelStrangerScene extends BaseNetScene
{
    private long selfUserId;
    private long friendUserId;
    private Map<String, Object> params = new HashMap<String, Object>();

    public DelStrangerScene(long userId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Long.valueOf needs the account's userId string to be a decimal number, while params keep
        // the original string.
        selfUserId = Long.valueOf(accountInfo.userId);
        friendUserId = userId;

        params.put("userId", accountInfo.userId);
        params.put("friendUserId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/delstranger";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        if (code == 0 && subcode == 0){
            // Same lookup order as the friend and blacklist scenes. No change event is posted
            // after deletion here.
            AppFriendShip ship = AppFriendShipManager.getInstance().getShip(friendUserId, selfUserId);
            if (ship != null) {
                AppFriendShipStorage.getInstance().del(ship, true);
            }
        } else {
            // A null message is turned into the text "null" by the concatenation.
            TGTToast.showToast(""+message);
        }
        return 0;
    }
}
