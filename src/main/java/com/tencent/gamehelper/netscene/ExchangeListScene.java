/*
 * Loads the next batch of a game's exchange list from /game/getexchangelist, starting after
 * lastIndex. Unlike most scenes here, parseResult hands back the server's result code instead of
 * 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易列表-加载更多
 */
public class ExchangeListScene extends BaseNetScene {

	private Map<String, Object> params = new HashMap<String, Object>();

    public ExchangeListScene(int gameId, int lastIndex) {
        params.put("gameId", gameId);
        params.put("lastIndex", lastIndex);
    }

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected String getCmdPath() {
		return "/game/getexchangelist";
	}

	@Override
	protected int parseResult(int result, int errCode, String errMsg,JSONObject data) {
		return result;
	}

}
