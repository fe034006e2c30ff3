/*
 * Contract for the playback manager returned by FactoryManager.getPlayManager, grouped into
 * initialization setters, start methods, control, queries, offline lookups, callbacks, rate
 * limiting, lifecycle, ad and MP4 URL building. Start methods cover online or offline playback by
 * vid, live channels, direct URLs and DLNA URL lookup, and most start, query and control methods
 * take a playerIndex, so one manager can track several players. Methods such as appToBack,
 * appToFront, setMaxUseMemory and pauseDownloadOn3G take no index and act on the manager as a
 * whole. Results are mostly int or long codes, and deinit ends the manager's lifecycle.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;

import java.util.Map;

/**
 * 播放器接口
 */
public abstract interface IPlayManager
{
	/**
	 * Stream type codes for auto-detection, HTTP and HLS; no constant here uses the value 2.
	 */
	public static final int TYPE_AUTO = 0;
	public static final int TYPE_HTTP = 1;
	public static final int TYPE_HLS = 3;

	//初始化相关
	public abstract int setLiveLibraryPath(String path);
	/**
	 * Configuration passed as an opaque string; the interface does not define its format.
	 */
	public abstract void setServerConfig(String serverConfig);
	public abstract void setUpdateModleServerConfig(String serverConfig);
	public abstract void setModuleUpdateP2PVersion(String version);
	public abstract void setCookie(String cookie);
	public abstract void setUpc(String upc);
	public abstract void setPlayCapacity(int playCapacity);
	/**
	 * Takes two pairs of identity values, spelled openId/token and openid/access_token, which
	 * differ only in letter case or naming.
	 */
	public abstract void setOpenApi(String openId, String token, String openid, String access_token);
	public abstract void setIsVip(boolean isVip);
	public abstract void setUserData(Map<String, Object> map);

	//开始播放接口
	public abstract int startOnlineOrOfflinePlay(Context context, int playerIndex, String vid, String seekVid, String playInfo, boolean seekDirectly, boolean isMP4, int videoQuality, PlayListener playerListener, Map<String, String> mapParam, Map<String, String> mapExtendInfo) throws Throwable;
	/**
	 * Unlike startOnlineOrOfflinePlay, declares no checked exception; takes its listener per call
	 * as well as through setPlayListener.
	 */
	public abstract int getDlnaUrl(Context context, PlayListener playerListener, int playerIndex, String vid, String playInfo, String seekVid, boolean isMP4, boolean notAsset, String urlSuffix, Map<String,String> p2pType);
	public abstract int startLivePlay(String channelId, String url, String cookie, int t, String urlSuffix);
	/**
	 * Chooses the following video by vid with a Context, whereas setNextVidByUrl below selects it
	 * by playerIndex and URL.
	 */
	public abstract int setNextVid(Context context, String vid, String seekVid, boolean isMP4, boolean isOfflineVideo, boolean isLive, long boss1New, long boss2New, Map<String, String> p2pType);
	public abstract int setNextVidByUrl(int playerIndex, int type, String url, String cdn_url, int videoQuality, boolean seekDirectly, String cookie, String urlSuffix);
	/**
	 * Name starts with a capital letter, as does GetDownloadSpeed; callers must use these
	 * spellings exactly.
	 */
	public abstract int StartPlayByUrl(int playerIndex, int type, int width, String url, String fmt, int videoQuality, boolean seekDirectly, String cookie, int epgId, int lastPosition, String urlSuffix);
	
	//控制接口
	public abstract void stopPlay(int playerIndex);
	/**
	 * Live playback has its own stop method, separate from stopPlay.
	 */
	public abstract void stopLivePlay(int playerIndex);
	
	//内存控制
	public abstract void setMaxUseMemory(int mem);
	
	//进出前后台接口
	public abstract void appToBack();
	public abstract void appToFront();
	
	//信息获取接口
	public abstract boolean isExistP2P();
	/**
	 * Per-player query: answers for the player slot given by playerIndex.
	 */
	public abstract boolean isLocalVideo(int playerIndex);
	public abstract boolean isPermitForceOnline(int playerIndex);
	public abstract int getAppCurrentSpeed();
	public abstract int getCkeyVer();
	public abstract String getCurrentVersion();
	public abstract String getCurrentPlayURL();
	public abstract String getCurrentPlayCDNURL(int playerIndex);
	public abstract int getErrorCode(int playerIndex);
	/**
	 * Returns an int rather than void, so the implementation can report a status for the write.
	 */
	public abstract int setErrorCode(int playerIndex, int errorCode);
	public abstract int getDWType();
	/**
	 * TimecostReport declares no methods, so the returned object offers nothing without knowing
	 * its concrete type.
	 */
	public abstract TimecostReport getTimecostReport(int playerIndex);
	public abstract long getCurrentDuration(int playerIndex);
	public abstract long getCurrentOffset(int playerIndex);
	public abstract void setPlayingState(int playerIndex, int state);
	public abstract long getTotalOffset(int playerIndex);
	/**
	 * Takes a time window in milliseconds along with the player index.
	 */
	public abstract int GetDownloadSpeed(int playerIndex, int msec);
	public abstract void setRemainTime(int playerIndex, int msec);
	public abstract String getPlayInfo(int playerIndex, String vid);
	/**
	 * Maps a numeric error code, such as one from getErrorCode, to a string.
	 */
	public abstract String getPlayErrorCodeStr(int errorCode);

	//离线接口
    public abstract int getRecordDuration(String letter, String vid);
    /**
     * Offline lookups are keyed by a letter string plus vid, not by playerIndex like the playback
     * queries.
     */
    public abstract boolean isOfflineRecord(String letter, String vid);

    //回调接口
	public abstract void setPrepareListener(PrepareListener listener);
	/**
	 * Sets a listener on the manager; the start methods also accept one per call.
	 */
	public abstract void setPlayListener(PlayListener listener);
	
	//限速接口
	public abstract void pauseDownloadOn3G();
	/**
	 * Pairs with pauseDownloadOn3G; neither takes a player index.
	 */
	public abstract void resumeDownloadOn3G();

	// 生命周期
	public abstract void deinit();
	
	//广告下载接口
	public abstract void setAdvDownloadListener(AdvDownloadListener listener);
	/**
	 * Grouped with the ad download listener; takes no arguments and returns nothing.
	 */
	public abstract void clearChargeVideoInfo();
	
	//获取MP4播放URL
	public abstract String[] buildPlayURLMP4Back(final int cdnFlowID);
	
	//产生MP4播放URL
	public abstract String buildPlayURLMP4(final int cdnFlowID, boolean isHttps);
	
	//产生MP4 截图URL
	public abstract String buildCaptureImageURLMP4(final int cdnFlowID, boolean isHttps);
	
	//进行下载加速
	public abstract void prepareMP4(final int cdnFlowID);
	
	//广告播放
	abstract String startAdvPlay(String vid) throws Exception;

    //埋点
	public abstract void pushEvent(int typeid);
}
