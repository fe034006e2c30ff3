/*
 * Describes a paged request to the /user/receivecomments path: the constructor fixes gameId,
 * userId and page once, getParams hands back that same map, and parseResult reads nothing from the
 * response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsScene extends BaseNetScene {
	
	private Map<String, Object> params = new HashMap<String, Object>();

	public CommentsScene(int page) {
		AppContact appContact = AppContactManager.getInstance().getMySelfContact();
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		// A missing game or contact falls back to 0 (int for gameId, long for userId) rather than
		// leaving the key out.
		params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
		params.put("userId", appContact != null ? appContact.f_userId : 0L);
		params.put("page", page);
	}

	@Override
	protected String getCmdPath() {
		return "/user/receivecomments";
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
