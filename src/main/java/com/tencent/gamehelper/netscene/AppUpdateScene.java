package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether a newer client exists. The reply's data holds "update", "force", "apkURL", "md5",
 * "clientVersion" and "content"; the callers decide what to show or download.
 */
public class AppUpdateScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * @param from where the check starts, e.g. "MainActivity" or "message" (a push)
     */
    public AppUpdateScene(String from) {
        params.put("from", from);
        params.put("versionCode", DeviceInfo.getInstance().getVersionCode());
    }

    @Override
    protected String getCmdPath() {
        return "/app/checkupdate";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
