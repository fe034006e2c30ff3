/*
 * Sends a logout request with the current userId and token, read once in the constructor;
 * parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogoutScene extends BaseNetScene {
	private Map<String, Object> params = new HashMap<String, Object>();
	
	public LogoutScene() {
		// Platform account info must be available when the scene is built, because it is
		// dereferenced without a check.
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		params.put("userId", platformAccountInfo.userId);
		params.put("token", platformAccountInfo.token);
	}
	
	@Override
	protected String getCmdPath() {
		return "/user/logout";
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
