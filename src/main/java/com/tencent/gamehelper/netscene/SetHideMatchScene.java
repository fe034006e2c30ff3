/*
 * Sends the show-or-hide setting for the match level icon for a role in a game, with the isHide
 * and isAll flags passed unchanged, and ignores the reply.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置比赛等级图标设置显示或隐藏
 */
public class SetHideMatchScene extends BaseNetScene {
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * The flag values are stored as given; their meaning is set by the server, not checked here.
     */
    public SetHideMatchScene(long roleId,int gameId,int isHide,int isAll) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("isHide", isHide);
        params.put("isAll", isAll);
    }

    @Override
    protected String getCmdPath() {
        return "/game/sethidematch";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject dataObject) {
        return 0;
    }
}
