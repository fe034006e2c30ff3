/*
 * Builds and parses the login request, either a "qq" sign-in from stored tickets (first
 * constructor, loginKind 1) or a "wx" sign-in with a code (second constructor, loginKind 2). Both
 * constructors fill the params map from stored preferences; setLoginMode picks the path and must
 * be called before getCmdPath is read, and fillCommonParams strips userId and token when
 * skipAccountInfo is set. parseResult saves login times, flags and the user signature from the
 * response, shows an optional tip and reports the login under the uin or the nickname.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class LoginScene extends BaseNetScene {
	
	private int loginKind;
	private boolean skipAccountInfo;
	/**
	 * 0 selects /user/login and 1 selects /user/rplogin; any other value falls back to
	 * /user/login.
	 */
	private int loginMode = 0;

	Map<String, Object> params = new HashMap<String, Object>();

	public LoginScene(boolean skipAccountInfo, boolean autoLogin) {
		params = new HashMap<String, Object>();
		String accountName = GlobalPreferences.getInstance().getString("account_name");
		WloginSimpleInfo simpleInfo = GlobalPreferences.getInstance().getSimpleUserInfo(accountName);
		Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(accountName, 0x40);
		Ticket jamTicket = GlobalPreferences.getInstance().getLocalTicket(accountName, 0x1000);
		params.put("uin", simpleInfo._uin);
		params.put("keyType", 0);
		// A missing ticket sends an empty key instead of leaving the field out; this key goes
		// through util.buf_to_string, while skey below is the raw signature bytes turned into a
		// String.
		params.put("key", ticket == null ? "" : util.buf_to_string(ticket._sig));
		params.put("appId", 1600000018L);
		params.put("nickname", new String(simpleInfo._nick));
		// Uses the first gender byte when there is one, otherwise sends 1.
		if (simpleInfo._gender.length > 0) {
			params.put("sex", simpleInfo._gender[0]);
		}else {
			params.put("sex", 1);
		}
		params.put("loginType", "qq");
		params.put("skey", jamTicket == null ? "" : new String(jamTicket._sig));
		
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		// Account fields are put here only when skipAccountInfo is false; when it is true,
		// fillCommonParams removes them anyway.
		if (platformAccountInfo != null && !skipAccountInfo) {
			params.put("userId", platformAccountInfo.userId);
			params.put("token", platformAccountInfo.token);
		}
		
		// The stored last-login time is kept in params so parseResult can move it to
		// KEY_OLD_LAST_LOGIN_TIME after the new time overwrites the preference.
		params.put("lastLoginTime", GlobalPreferences.getInstance().getLong("KEY_LAST_LOGIN_TIME"));
		params.put("lastGetRemarkTime", GlobalPreferences.getInstance().getLong("KEY_LAST_REMARK_TIME"));
		
		this.skipAccountInfo = skipAccountInfo;
		this.loginKind = 1;
		params.put("autoLogin", autoLogin? 1 : 0);
	}

    /**
	 * @param skipAccountInfo 是否跳过账号信息
     */
	public LoginScene(String code, boolean skipAccountInfo, boolean autoLogin) {
		params = new HashMap<String, Object>();
		params.put("loginType", "wx");
		params.put("code", code);
		
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		// userId is added even when skipAccountInfo is true; fillCommonParams removes it in that
		// case.
		if (platformAccountInfo != null) {
			params.put("userId", platformAccountInfo.userId);
		}
		
		params.put("lastLoginTime", GlobalPreferences.getInstance().getLong("KEY_LAST_LOGIN_TIME"));
		params.put("lastGetRemarkTime", GlobalPreferences.getInstance().getLong("KEY_LAST_REMARK_TIME"));
		
		this.skipAccountInfo = skipAccountInfo;
		this.loginKind = 2;
		
		String accountName = GlobalPreferences.getInstance().getString("account_name");
		params.put("accessToken", GlobalPreferences.getInstance().getWxAccessToken(accountName));
        params.put("appOpenid", GlobalPreferences.getInstance().getWxOpenId(accountName));
        params.put("uin", accountName);
		
		params.put("autoLogin", autoLogin? 1 : 0);
	}
	
	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	@Override
	protected String getCmdPath() {
		String path = null;
		switch (loginMode) {
		case 0:
			path = "/user/login";
			break;
		case 1:
			path = "/user/rplogin";
			break;
		default:
			path = "/user/login";
			break;
		}
		return path;
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}
	
	@Override
	public boolean fillCommonParams(Map<String, Object> params) {
		// Stripping runs after super.fillCommonParams, so userId and token are gone from the map
		// whichever step added them.
		if (params == null) return false;
		boolean result = super.fillCommonParams(params);
		if (skipAccountInfo) {
			params.remove("userId");
			params.remove("token");
		}
		
		return result;
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		if (errType != 0 || errCode != 0
				|| responseData == null)
			return 0;
		
		JSONObject data = responseData.optJSONObject("data");
		boolean needAllUin = data.optBoolean("needAllUin", true);
		long time = data.optLong("time", 0);
		GlobalPreferences.getInstance().putBoolean("KEY_ALL_UIN", needAllUin);
		GlobalPreferences.getInstance().putLong("KEY_LAST_LOGIN_TIME", time);
		// Uses the value captured at construction, since KEY_LAST_LOGIN_TIME was just overwritten
		// above; e.g. sending 100 and receiving 200 leaves LAST=200 and OLD=100.
		GlobalPreferences.getInstance().putLong("KEY_OLD_LAST_LOGIN_TIME", (Long)params.get("lastLoginTime"));
		boolean needRemarks = data.optBoolean("needRemarks", true);
		GlobalPreferences.getInstance().putBoolean("KEY_NEED_REMAKR", needRemarks);
		if (data.has("tip")) {
			String tip = data.optString("tip");
			if (!TextUtils.isEmpty(tip)) {
				TGTToast.showToast(tip);
			}
		}
		
		// optString yields an empty string when userSig is absent, and that empty value is still
		// stored.
		String userSig = data.optString("userSig");
		GlobalPreferences.getInstance().putString("TCLOUD_USER_SIG",userSig);

		String userId = data.optString("userId");
		if (!TextUtils.isEmpty(userId))
		{
			// Errors from the crash reporter are swallowed so they cannot stop the rest of
			// parsing.
			try {
				CrashReport.setUserId(userId);
			} catch (Exception e) {
			}
		}


		if (loginKind == 1) {
			String accountName = GlobalPreferences.getInstance().getString("account_name");
            WloginSimpleInfo simpleInfo = GlobalPreferences.getInstance().getSimpleUserInfo(accountName);
            if (simpleInfo != null) {
                GameStatReporter.reportUinLogin("" + simpleInfo._uin);
            }
		}else if (loginKind == 2) {
			JSONObject reponseJson = responseData.optJSONObject("data");
			if (reponseJson != null) {
				String nickName = reponseJson.optString("nickname");
				// Falls back to the stored nickname when the response has none; nothing is
				// reported when both are empty.
				if (TextUtils.isEmpty(nickName)) {
					nickName = GlobalPreferences.getInstance().getString("nickname");
				}
				if (!TextUtils.isEmpty(nickName)) {
					GameStatReporter.reportUinLogin("" + nickName);
				}
			}
		}
		return 0;
	}
}
