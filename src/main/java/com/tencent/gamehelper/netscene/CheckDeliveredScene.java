/*
 * Sends an order id, along with the current user id, to /game/checkdelivered. parseResult ignores
 * the reply and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//r=/game/checkdelivered
public class CheckDeliveredScene extends BaseNetScene {


    private Map<String, Object> params = new HashMap<String, Object>();

    public CheckDeliveredScene(String orderId) {
        params.put("orderId", orderId);
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no platform account info, an empty string is still sent under the userId key
        // instead of the key being left out.
        params.put("userId", accountInfo != null ? accountInfo.userId : "");
    }

    @Override
    protected String getCmdPath() {
        return "/game/checkdelivered";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        return 0;
    }
}
