/*
 * Sends heroId, sub and heroName for the current game to /user/subhero, all fixed in the
 * constructor; parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubHeroScene extends BaseNetScene {
	private Map<String, Object> params = new HashMap<String, Object>();
	
	public SubHeroScene(final int heroId, final int sub, final String heroName) {
		params.put("heroId", heroId);
		params.put("sub", sub);
		params.put("heroName", heroName);
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		// gameId falls back to 0 when no game is selected.
		params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
	}

	@Override
	protected String getCmdPath() {
		return "/user/subhero";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		return 0;
	}
}
