package com.tencent.ads.service;

/**
 * The ad SDK's own server settings: where step, error and exception reports go, whether the
 * third-party tracking (MMA) is used and its config, and the adaptor id sent with pings.
 */
public class AdConfig {
	private static final AdConfig instance = new AdConfig();

	public static AdConfig getInstance() {
		return instance;
	}

	private String server = "http://lives.l.video.example";
	private boolean useMma = false;
	private String mmaConfig = "";

	/** Points the ad requests and reports at another server (the app's backend). */
	public void setServer(String server) {
		this.server = server;
	}

	public String getAdServerUrl() {
		return server + "/livemsg";
	}

	public String getStepReportUrl() {
		return server + "/p?step=1";
	}

	public String getErrorReportUrl() {
		return server + "/p?err=1";
	}

	public String getExceptionReportUrl() {
		return server + "/exception";
	}

	public boolean isUseMma() {
		return useMma;
	}

	public String getMmaConfig() {
		return mmaConfig;
	}

	/** 1: ads are shown by this SDK inside the player. */
	public int getAdaptor() {
		return 1;
	}
}
