/*
 * Sends groupId, lastVideo and nextTime to "/game/getvideoplayurl"; parseResult returns 0 without
 * reading the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayUrlScene extends BaseNetScene {
    private Map<String, Object> params;
    public VideoPlayUrlScene(long groupId, long lastVideo, long nextTime){
        params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("lastVideo", lastVideo);
        params.put("nextTime", nextTime);
    }

    public VideoPlayUrlScene(long groupId) {
        // The one-argument form sends 0 for both lastVideo and nextTime.
        this(groupId, 0, 0);
    }
    @Override
    protected String getCmdPath() {
        return "/game/getvideoplayurl";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        return 0;
    }
}
