package com.tencent.qqlive.mediaplayer.api;

/**
 * The signed-in user as the video CGIs and reports need it.
 */
public class TVK_UserInfo {

	public enum LOGINTYPE {
		LOGIN_QQ, LOGIN_WX, OTHERS
	}

	private String uin;
	private String loginCookie;
	private LOGINTYPE logintype = LOGINTYPE.OTHERS;
	private String openId = "";
	private String wx_openID = "";
	private String accessToken = "";
	private boolean vip;

	public TVK_UserInfo(String uin, String loginCookie) {
		this.uin = uin;
		this.loginCookie = loginCookie;
		if (uin != null && uin.length() > 0) {
			this.logintype = LOGINTYPE.LOGIN_QQ;
		}
	}

	public String getUin() {
		return uin;
	}

	public String getLoginCookie() {
		return loginCookie;
	}

	public LOGINTYPE getLogintype() {
		return logintype;
	}

	public String getOpenId() {
		return openId;
	}

	public String getWx_openID() {
		return wx_openID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isVip() {
		return vip;
	}
}
