/*
 * Requests a page of information-list items and, when the reply arrives, reports timing and
 * failure statistics through GameStatReporter. The constructor records startTime and parseResult
 * measures elapsed time from it, so the reported duration spans from construction to parsing.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.tencent.gamehelper.gamecache.GameStatReporter;

/****************************************************************
 * 资讯列表请求
 ****************************************************************/
public class InfoListNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    private long infoType;
    private int tabId; // 统计需要
    private long startTime; // 统计请求耗时用

    public InfoListNetScene(int gameId, long type, int page, int pos1, int pos2, int tabId) {
        params.put("gameId", Integer.valueOf(gameId));
        params.put("type", Long.valueOf(type));
        params.put("page", Integer.valueOf(page));
        params.put("pos1", Integer.valueOf(pos1));
        // pos2 is sent only when it is positive; 0 or a negative value leaves the key out
        // entirely.
        if(pos2 > 0){
            params.put("pos2", Integer.valueOf(pos2));
        }
        infoType = type;
        this.tabId = tabId;

        startTime = System.currentTimeMillis();
    }

    @Override
    protected String getCmdPath() {
        return "/game/listinfov2";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int cgiErrCode, String cgiErrCodeDescription, JSONObject response) {
        if(status != 0 || cgiErrCode != 0) {
            // Only failures are reported here, under id tabId + 24; for example, tabId 3 gives 27.
            GameStatReporter.reportDetailResult(
                    (tabId + 24),
                    status, cgiErrCode, cgiErrCodeDescription, response
            );
        }

        // Timing is reported on every reply, success or failure, under id tabId + 23. It passes
        // the type as a string and the elapsed milliseconds cast to int.
        GameStatReporter.reportDetailConsumeTime(
                (tabId + 23),
                "资讯列表拉取次数",
                getFullUrl(),
                "InformationFragment",
                infoType + "",
                (int) (System.currentTimeMillis() - startTime)
        );

        return 0;
    }
}
