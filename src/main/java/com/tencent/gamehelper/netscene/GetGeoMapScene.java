/*
 * Sends a user id, key, role id and a longitude and latitude pair to /user/getgeomap. parseResult
 * returns 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//r=/user/getgeomap
public class GetGeoMapScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetGeoMapScene(String userId, String key, long roleId, double longitude, double latitude) {
        // userId arrives as a String and is stored unchanged. The coordinates are boxed as Double
        // values.
        params.put("userId", userId);
        params.put("key", key);
        params.put("roleId", roleId);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
    }

    @Override
    protected String getCmdPath() {
        return "/user/getgeomap";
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
