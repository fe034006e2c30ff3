/*
 * Requests the news channel configuration for a game and button. The response is used only for
 * statistics: a detail report when the inner code is nonzero, and a timing report on every
 * response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.gamecache.GameStatReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 频道信息拉取
 */
public class NetSceneChannelList extends BaseNetScene {

    private int gameId;
    private int buttonId;
    private int actionCode;

    /**
     * Set at construction, so the reported time includes any wait before the request is actually
     * sent.
     */
    private long startTime;

    public NetSceneChannelList(int gameId, int buttonId, int actionCode) {
        this.gameId = gameId;
        this.buttonId = buttonId;
        this.actionCode = actionCode;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected String getCmdPath() {
        return "/game/newsconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("buttonId", buttonId);
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        // A failure with only the outer code nonzero is not detail-reported; the inner code must
        // be nonzero.
        if (retCode != 0 || iRetCode != 0) {
            if (iRetCode != 0) {
                GameStatReporter.reportDetailResult(actionCode + 22, retCode, iRetCode, msg, data);
            }
        }

        // The elapsed milliseconds are cast to int and reported under actionCode + 21, while
        // failures use actionCode + 22.
        GameStatReporter.reportDetailConsumeTime(actionCode + 21, "资讯频道信息拉取次数", getFullUrl(), "InfoActivity", "" + gameId, (int)(System.currentTimeMillis() - startTime));

        return 0;
    }
}
