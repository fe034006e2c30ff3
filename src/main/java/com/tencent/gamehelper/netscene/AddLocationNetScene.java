/*
 * Builds a location report for the logged-in platform account. A constructor fills the parameter
 * map with the user id and the coordinates, getParams hands out that same map, and getCmdPath
 * gives the endpoint. The reply body is never read; a failure only shows up as a toast.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddLocationNetScene extends BaseNetScene{

    /**
     * Package-visible, filled once by a constructor and returned as the same instance by
     * getParams.
     */
    Map<String, Object> params = new HashMap<String, Object>();

    public AddLocationNetScene(double latitude, double longitude) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
    }

    /**
     * Same as the two-argument form, plus an extra from value.
     */
    public AddLocationNetScene(double latitude, double longitude, String from) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("from", from);
    }

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String msg, JSONObject jsonResp) {
        // If either code is non-zero, the server message is shown. Concatenating with an empty
        // string turns a null message into the text null. The result is 0 in every case.
        if (errorCode != 0 || serviceErrorCode != 0) {
            TGTToast.showToast("" + msg);
        }
        return 0;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getCmdPath() {
        return "/user/addlocation";
    }
}
