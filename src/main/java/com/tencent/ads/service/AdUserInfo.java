package com.tencent.ads.service;

import com.tencent.ads.data.AdLoadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who the ads are for (user, device, app ids) and the preloaded ad requests kept by request id.
 */
public class AdUserInfo {
	private static final AdUserInfo instance = new AdUserInfo();

	public static AdUserInfo getInstance() {
		return instance;
	}

	private String uin = "";
	private String skey = "";
	private String loginCookie = "";
	private String guid = "";
	private String mid = "";
	private String openId = "";
	private String oauthConsumerKey = "";
	private String appId = "";
	private final Map<String, AdLoadTask> loadTasks = new HashMap<String, AdLoadTask>();

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenid(String openId) {
		this.openId = openId;
	}

	public String getOauthConsumerKey() {
		return oauthConsumerKey;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppid(String appId) {
		this.appId = appId;
	}

	/** Device type sent with ad requests: 1 phone. */
	public int getDevice() {
		return 1;
	}

	public List<String> getUrlPatterns() {
		return AppAdConfig.getInstance().getInterceptList();
	}

	public boolean isBlacklist() {
		return AppAdConfig.getInstance().isInterceptBlacklist();
	}

	public synchronized void saveLoadTask(AdLoadTask task) {
		if (task != null) {
			loadTasks.put(task.getRequestId(), task);
		}
	}
}
