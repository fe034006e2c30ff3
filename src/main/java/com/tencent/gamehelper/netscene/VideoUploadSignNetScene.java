/*
 * Sends a caller-supplied user id and token to the video upload sign endpoint. parseResult returns
 * 0 without reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUploadSignNetScene extends BaseNetScene {
    private HashMap<String, Object> params = new HashMap<>();


    /**
     * The account values come from the caller rather than from AccountMgr.
     */
    public VideoUploadSignNetScene(long userId, String token) {
        params.put("userId", userId);
        params.put("token", token);
    }

    @Override
    protected int parseResult(int error, int serviceError, String msg, JSONObject data) {
        return 0;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getCmdPath() {
        return "/moment/videouploadsign";
    }
}
