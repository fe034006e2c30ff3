package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayUrlScene extends BaseNetScene {
    private Map<String, Object> params;
    /**
     * The arguments are sent under other names: videoId goes as groupId, time as lastVideo, index
     * as nextTime.
     */
    public VideoPlayUrlScene(long videoId, long time, long index){
        params = new HashMap<>();
        params.put("groupId", videoId);
        params.put("lastVideo", time);
        params.put("nextTime", index);
    }

    /**
     * Sends 0 for both lastVideo and nextTime.
     */
    public VideoPlayUrlScene(long videoId) {
        this(videoId, 0, 0);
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
