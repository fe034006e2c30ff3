/*
 * Asks the server to make the given uin the main one for a game and mirrors the answer in local
 * role storage: on success the matching role is marked main and the previous main role unmarked,
 * and both are saved together in one updateList call.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateMainUinScene extends BaseNetScene {
	private int gameId;
	private String uin;
	private Map<String, Object> params = new HashMap<String, Object>();

	public UpdateMainUinScene(final int gameId, final String uin) {
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		params.put("userId", platformAccountInfo.userId);
		params.put("token", platformAccountInfo.token);
		params.put("gameId", "" + gameId);
		params.put("uin", "" + uin);
		this.gameId = gameId;
		this.uin = uin;
	}

	@Override
	protected String getCmdPath() {
		return "/user/updategamemainuin";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		if (errType != 0) {
			// Only this error code deletes the local role for the game and uin; any other failure
			// leaves storage unchanged.
			if (errCode == -20006) {
				Role role = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, uin);
				RoleStorage.getInstance().del(role);
			}
			return 0;
		}
		
		Role role = RoleManager.getInstance().getAccountByGameIdAndUin(
				gameId, uin);
		Role mainRole = RoleManager.getInstance().getMainAccountByGameId(gameId);
		// Nothing changes unless both the target role and a current main role exist locally.
		if (role == null || mainRole == null) return 0;
		role.f_main = true;
		mainRole.f_main = false;
		List<Role> roleList = new ArrayList<Role>();
		roleList.add(role);
		roleList.add(mainRole);
		RoleStorage.getInstance().updateList(roleList);
		
		return 0;
	}

}
