package com.tencent.ads.service;

import java.util.List;

/**
 * The app's ad settings, as the player config from the server gives them: how often and how
 * many ads, what the ad UI shows, which landing urls are allowed.
 */
public class AppAdConfig {
	private static final AppAdConfig instance = new AppAdConfig();

	public static AppAdConfig getInstance() {
		return instance;
	}

	private List<String> interceptList;
	/** Whether interceptList names urls to block (true) or the only urls allowed (false). */
	private boolean interceptBlacklist;
	private boolean showReturn = true;
	private boolean showCountdown = true;
	private boolean showSkip = true;
	private boolean showOutputMute = true;
	private boolean showFullscreen = true;
	private boolean showDetail = true;

	public void setInterceptList(List<String> list, boolean blacklist) {
		this.interceptList = list;
		this.interceptBlacklist = blacklist;
	}

	public List<String> getInterceptList() {
		return interceptList;
	}

	public boolean isInterceptBlacklist() {
		return interceptBlacklist;
	}

	/** Which controls the ad UI shows. */
	public void setAppUI(boolean showReturn, boolean showCountdown, boolean showSkip, boolean showOutputMute,
			boolean showFullscreen, boolean showDetail) {
		this.showReturn = showReturn;
		this.showCountdown = showCountdown;
		this.showSkip = showSkip;
		this.showOutputMute = showOutputMute;
		this.showFullscreen = showFullscreen;
		this.showDetail = showDetail;
	}
	private String assetsPath;
	private boolean useMma;
	private int adDetailShowTime;
	private int adRequestTimeout;
	private int chid;
	private boolean enableAdForCacheVideo;
	private boolean enableWarnerHaveAd;
	private boolean isShowAdDetailButton;
	private int maxAdAmount;
	private int maxAdFrequencyPerDay;
	private int maxSameAdInterval;
	private int minAdInterval;
	private int minVideoDurationForAd;
	private int openLandingPageWay;
	private String skipAdText;
	private int skipAdThreshold;
	private boolean supportFullscreenClick;
	private boolean testMode;
	private boolean useFullScreenClick;

	public String getAssetsPath() {
		return assetsPath;
	}

	public boolean isUseMma() {
		return useMma;
	}

	public void setAdDetailShowTime(int adDetailShowTime) {
		this.adDetailShowTime = adDetailShowTime;
	}

	public void setAdRequestTimeout(int adRequestTimeout) {
		this.adRequestTimeout = adRequestTimeout;
	}

	public void setAssetsPath(String assetsPath) {
		this.assetsPath = assetsPath;
	}

	public void setChid(int chid) {
		this.chid = chid;
	}

	public void setEnableAdForCacheVideo(boolean enableAdForCacheVideo) {
		this.enableAdForCacheVideo = enableAdForCacheVideo;
	}

	public void setEnableWarnerHaveAd(boolean enableWarnerHaveAd) {
		this.enableWarnerHaveAd = enableWarnerHaveAd;
	}

	public void setIsShowAdDetailButton(boolean isShowAdDetailButton) {
		this.isShowAdDetailButton = isShowAdDetailButton;
	}

	public void setMaxAdAmount(int maxAdAmount) {
		this.maxAdAmount = maxAdAmount;
	}

	public void setMaxAdFrequencyPerDay(int maxAdFrequencyPerDay) {
		this.maxAdFrequencyPerDay = maxAdFrequencyPerDay;
	}

	public void setMaxSameAdInterval(int maxSameAdInterval) {
		this.maxSameAdInterval = maxSameAdInterval;
	}

	public void setMinAdInterval(int minAdInterval) {
		this.minAdInterval = minAdInterval;
	}

	public void setMinVideoDurationForAd(int minVideoDurationForAd) {
		this.minVideoDurationForAd = minVideoDurationForAd;
	}

	public void setOpenLandingPageWay(int openLandingPageWay) {
		this.openLandingPageWay = openLandingPageWay;
	}

	public void setSkipAdText(String skipAdText) {
		this.skipAdText = skipAdText;
	}

	public void setSkipAdThreshold(int skipAdThreshold) {
		this.skipAdThreshold = skipAdThreshold;
	}

	public void setSupportFullscreenClick(boolean supportFullscreenClick) {
		this.supportFullscreenClick = supportFullscreenClick;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void setUseFullScreenClick(boolean useFullScreenClick) {
		this.useFullScreenClick = useFullScreenClick;
	}

	public void setUseMma(boolean useMma) {
		this.useMma = useMma;
	}
}
