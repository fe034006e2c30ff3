/*
 * Sends the chosen image as the moments background picture for a user in a game. All three values
 * come from the caller, the response is ignored, and parseResult returns 0 in every case.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetMomentBgPicScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public SetMomentBgPicScene(String userId, int gameId, String image) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("image", image);
    }
    @Override
    protected String getCmdPath() {
        return "/moment/setbgpic";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
