/*
 * Asks "/game/getbuttoncache" for the cache of one folder at a given cache version. A failed reply
 * only logs its message, and no response data is stored here.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ButtonCacheScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public ButtonCacheScene(String folder, int version) {
        params.put("folder", folder);
        params.put("cacheVersion", version);
    }

    @Override
    protected String getCmdPath() {
        return "/game/getbuttoncache";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errorCode, String errorMsg, JSONObject data) {
        // A non-zero value in either field counts as failure. The return value is 0 both on
        // success and on failure.
        if (errorType != 0 || errorCode != 0) {
            LogUtil.error("", errorMsg, null);
        }
        return 0;
    }
}
