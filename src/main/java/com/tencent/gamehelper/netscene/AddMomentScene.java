/*
 * Builds the request for publishing a moment and follows a successful publish with a detail fetch.
 * The constructor stores eight values under fixed keys, and getCmdPath and getParams hand the path
 * and that map to the base scene. parseResult reads the new moment id from the reply's data object
 * and, when it is nonzero, sends a MomentDetailNetScene through SceneCenter built from the stored
 * game, role and user values.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 */
public class AddMomentScene extends BaseNetScene {
    /**
     * Filled once in the constructor and later read back by parseResult, so the value types put
     * here decide which casts below succeed.
     */
    private HashMap<String, Object> params = new HashMap<>();

    public AddMomentScene(String userId, int gameId , long roleId, int secret, int type, String text, String content, String links) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("secret", secret);
        params.put("type", type);
        params.put("text", text);
        params.put("content", content);
        params.put("links", links);
    }
    @Override
    protected String getCmdPath() {
        return "/moment/add";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject dataObject) {
        // Only a reply with both status and errorCode at 0 is parsed, and a missing data object or
        // momentId lands in the JSONException handler, so no follow-up is sent.
        if (status == 0 && errorCode == 0) {
            try {
                JSONObject objData = dataObject.getJSONObject("data");
                long momentId = objData.getLong("momentId");
                if (momentId != 0) {
                    // The casts depend on the boxed types the constructor stored: Integer for
                    // gameId, Long for roleId and a String for userId, which is parsed to a long
                    // here.
                    int gameId = (int)params.get("gameId");
                    long roleId = (long)params.get("roleId");
                    long userId = StringUtils.parseLong((String)params.get("userId"));
                    MomentDetailNetScene scene = new MomentDetailNetScene(gameId, userId, roleId, momentId, true, true);
                    SceneCenter.getInstance().send(scene);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }
}
