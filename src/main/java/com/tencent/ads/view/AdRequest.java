/*
 * Holds the parameters of one ad request and mirrors some of them into shared state as they are
 * set. Identity and login setters push values into the AdUserInfo singleton, and vid, requestId,
 * pu and offline are also copied into the request's own AdMonitor. Play mode, cache flag and
 * offline depend on each other, so the order of setter calls matters. A subset of fields can be
 * saved with toJsonString and rebuilt with fromString, which replays them through the same
 * setters.
 */
package com.tencent.ads.view;

import android.text.TextUtils;

import com.tencent.ads.data.AdConstants;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdPingReporter;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdUserInfo;
import com.tencent.ads.utility.AdUtils;
import com.tencent.ads.utility.DeviceInfo;
import com.tencent.ads.utility.SLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AdRequest {

	/**
	 * Assigned only through setVid, so the AdMonitor copy stays in step.
	 */
	private String vid;
	private String cid;
	private String fmt;
	private String requestId;
	private String dtype;
	private int live;
	private int pu;

	// extra

	private int adType;
	private int playMode;
	private String uin;
	private String loginCookie;
	private String guid;
	private String platform;
	private String tpid;
	private int videoDura;
	private int zcindex;
	private int zcTime;
	private Map<String, String> requestInfoMap;
	private Map<String, String> reportInfoMap;
	private Map<String, Object> appInfoMap;
	private boolean isCached;//是否缓存
	private boolean isPreload;//是否是预加载
	private int offline;//是否是离线缓存
	private AdResponse adResponse;
	private AdListener adListener;
	private String sdtfrom;
	private String aid;
	private boolean lviewRequested;
	/**
	 * Created first in the constructor because setVid and setRequestId write into it.
	 */
	private AdMonitor adMonitor;
	
	public static final String CONTROL = "CONTROL";
	public static final String NORMAL = "NORMAL";
	
	public static final int PLAY_NORMAL = 1;
	public static final int PLAY_CACHE  = 2;
	public static final int PLAY_CLOSE_AD  = 3;
	
	/**
	 * Unlike later setVid calls, the constructor also assigns a fresh request id, so every
	 * instance, including ones built by fromString, gets a new one.
	 */
	public AdRequest(String vid, String cid, int adType) {
		adMonitor = new AdMonitor();
		// -1 marks these as not yet set, while the other int fields start at 0 or are set in
		// initExtra.
		zcindex = -1;
		zcTime = -1;
		this.adType = adType;
		setVid(vid);
		setCid(cid);
		initExtra();
		try {
			requestId = UUID.randomUUID().toString();
		} catch (Throwable e) {
			// If UUID generation throws, the id falls back to the current millis, IMEI and a
			// random double joined by underscores, and the failure is reported under that id.
			requestId = System.currentTimeMillis() + ("_" + DeviceInfo.getImei()) + ("_" + String.valueOf(Math.random()));
			AdPingReporter.reportException(e, requestId);
		}
		adMonitor.setRequestId(requestId);
	}

	private void initExtra() {
		fmt = "hd";
		dtype = "1";
		pu = -1;
		live = 0;
		playMode = PLAY_NORMAL;
		platform = AdConstants.PLATFORM;
		aid = "";
		guid = "";
		isCached = false;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
		adMonitor.setVid(vid);
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		// Null becomes "", so getCid never returns null.
		if (cid == null) this.cid = ""; else this.cid = cid;
	}

	public String getFmt() {
		return fmt;
	}

	public void setFmt(String fmt) {
		// Null or empty input is ignored and the previous value, "hd" by default, is kept; "mp4"
		// in any case is stored as "hd".
		if (!TextUtils.isEmpty(fmt)) {
			if (fmt.equalsIgnoreCase("mp4")){
				this.fmt = "hd";
			}else {
				this.fmt = fmt;
			}
		}
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
		adMonitor.setRequestId(requestId);
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
		AdUserInfo.getInstance().setUin(uin);
	}

	public String getLoginCookie() {
		return loginCookie;
	}

	public void setLoginCookie(String loginCookie) {
		// Besides storing it, the cookie is parsed and five AdUserInfo fields are overwritten.
		this.loginCookie = loginCookie;
		AdUserInfo.getInstance().setLoginCookie(loginCookie);
		handleLoginCookie(loginCookie);
	}
	
	/**
	 * Each of the five AdUserInfo fields is reset, to "" when no matching key is found, even for a
	 * null cookie.
	 */
	public static void handleLoginCookie(String loginCookie) {
		String sKey = "", openid = "", consumerKey = "", appid = "", uin = "";
		if (loginCookie != null) {
			String[] array = loginCookie.split(";");
			for (String s : array) {
				// Only exact key=value pairs count: "a=b=c" splits into three parts and is
				// skipped.
				String[] eacharray = s.split("=");
				if (eacharray.length == 2 && eacharray[0] != null) {
					// Keys match by suffix and the first matching branch wins, so "p_skey=abc"
					// sets sKey to "abc" and " uin=o42" sets uin to "o42"; a repeated key keeps
					// its last value.
					if (eacharray[0].endsWith("skey")) {
						sKey = eacharray[1];
					} else if (eacharray[0].endsWith("openid")) {
						openid = eacharray[1];
					} else if (eacharray[0].endsWith("oauth_consumer_key")) {
						consumerKey = eacharray[1];
					} else if (eacharray[0].endsWith("appid")) {
						appid = eacharray[1];
					}else if (eacharray[0].endsWith("uin")) {
						uin = eacharray[1];
					}
				}
			}
		}
		AdUserInfo.getInstance().setUin(uin);
		AdUserInfo.getInstance().setSkey(sKey);
		AdUserInfo.getInstance().setOpenid(openid);
		AdUserInfo.getInstance().setOauthConsumerKey(consumerKey);
		AdUserInfo.getInstance().setAppid(appid);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
		AdUserInfo.getInstance().setGuid(guid);
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		// Empty input keeps the AdConstants.PLATFORM default.
		if (!TextUtils.isEmpty(platform)) {
			this.platform = platform;
		}
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public void setTypeId(int typeId) {
		// Shares the tpid field with setTpid; for example typeId 12 is stored as "12".
		this.tpid = String.valueOf(typeId);
	}

	public int getLive() {
		return live;
	}

	public void setLive(int live) {
		this.live = live;
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * "NORMAL" becomes PLAY_CACHE if setCache(true) ran earlier, otherwise PLAY_NORMAL; "CONTROL"
	 * becomes PLAY_CLOSE_AD; anything else, including null, falls back to PLAY_NORMAL. Matching
	 * ignores case.
	 */
	public void setPlayMode(String playMode) {
		if (!TextUtils.isEmpty(playMode)) {
			if (playMode.equalsIgnoreCase(NORMAL)) {
				if(isCached)
				{
					this.playMode = PLAY_CACHE;
				}
				else
				{
					this.playMode = PLAY_NORMAL;
				}

			} else if(playMode.equalsIgnoreCase(CONTROL))
			{
				this.playMode = PLAY_CLOSE_AD;
			}
			else
			{
				this.playMode = PLAY_NORMAL;
			}
		} else {
			this.playMode = PLAY_NORMAL;
		}
	}

	public int getPu() {
		return pu;
	}

	public void setPu(int pu) {
		this.pu = pu;
		adMonitor.setPu(pu);
	}

	public int getVideoDura() {
		return videoDura;
	}

	public void setVideoDura(int videoDura) {
		SLog.d("setVideoDura: " + videoDura);
		this.videoDura = videoDura;
	}

	public Map<String, String> getRequestInfoMap() {
		return requestInfoMap;
	}

	public void setRequestInfoMap(Map<String, String> requestInfoMap) {
		this.requestInfoMap = requestInfoMap;
	}

	public Map<String, String> getReportInfoMap() {
		return reportInfoMap;
	}

	public void setReportInfoMap(Map<String, String> reportInfoMap) {
		this.reportInfoMap = reportInfoMap;
	}

	public String getSingleRequestInfo(String key) {
		String value = null;
		if (!TextUtils.isEmpty(key)) {
			// Null or empty key or map yields an empty string instead of null.
			if (!AdUtils.isMapEmpty(requestInfoMap))
				value = requestInfoMap.get(key);
		}
		return AdUtils.nullToEmpty(value);
	}

	public Object getAppStrategy(String key) {
		Object strategy = null;
		if (!AdUtils.isMapEmpty(appInfoMap))
			strategy = appInfoMap.get(key);
		return strategy;
	}

	/**
	 * Only the listed values pass through; a missing key, a non-String value or any other string
	 * such as "LIVE" yields "NORMAL".
	 */
	public String getAppPlayStrategy(){
		Object object = getAppStrategy("PLAY_STRATEGY");
		if(object instanceof String){
			String result = String.valueOf(object);
			if(result.equals("SHORT_VIDEO") ||
					result.equals("LONG_VIDEO") ||
					result.equals("WHY_ME_DETAIL_VIDEO") ||
					result.equals("TV_NBA") ||
					result.equals("VERTICAL_VIDEO") ||
					result.equals("VR_VIDEO") ||
					result.equals("MULTI_CAMERA_VIDEO") ||
					result.equals("HOT_SPOT_LIVE") ||
					result.equals("HOT_SPOT_NORMAL"))
				return result;
		}
		return NORMAL;
	}

	/**
	 * Entries are copied into this object's own map, so a later change to the caller's map has no
	 * effect here; earlier entries are cleared first, and a null or empty argument leaves the map
	 * empty.
	 */
	public void setAppInfoMap(Map<String, Object> appInfoMap) {
		if (this.appInfoMap == null)
			this.appInfoMap = new HashMap<String, Object>();
		else 
			this.appInfoMap.clear();
		if (!AdUtils.isMapEmpty(appInfoMap)) {
			try {
				this.appInfoMap.putAll(appInfoMap);
			} catch (Throwable e) {
			}
		}
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		// Takes effect only for adType 1 in PLAY_CACHE mode; call it after setCache or
		// setPlayMode, or the value is dropped and offline stays 0.
		if (adType == 1 && playMode == PLAY_CACHE)	{
			this.offline = offline;
			adMonitor.setOffline(String.valueOf(offline));
		}
	}

	public boolean isCached() {
		return isCached;
	}

	public void setCache(boolean isCached) {
		this.isCached = isCached;
		if (isCached) {
			// Only PLAY_NORMAL is raised to PLAY_CACHE, so PLAY_CLOSE_AD is kept; passing false
			// does not return the mode to PLAY_NORMAL.
			if (playMode == PLAY_NORMAL) playMode = PLAY_CACHE;
		}
	}

	public void setPreload(boolean isPreload) {
		this.isPreload = isPreload;
	}

	public boolean isPreload() {
		return isPreload;
	}

	public String getSdtfrom() {
		return sdtfrom;
	}

	public void setSdtfrom(String sdtfrom) {
		this.sdtfrom = sdtfrom;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public int getZCIndex() {
		return zcindex;
	}

	public void setZCIndex(int zcindex) {
		SLog.v("setZCIndex: " + zcindex);
		this.zcindex = zcindex;
	}
	
	public int getZCTime() {
		return zcTime;
	}

	public void setZCTime(int zcTime) {
		SLog.v("setZCTime: " + zcTime);
		this.zcTime = zcTime;
	}
	
	/**
	 * @return true: 已请求lview  false: 未请求lview
	 */
	public boolean isLivewRequested() {
		return lviewRequested;
	}

	public void setLviewRequested(boolean lviewRequested) {
		this.lviewRequested = lviewRequested;
	}

	public void setMid(String mid) {
		// Null is ignored, so an earlier mid in AdUserInfo is kept.
		if (mid != null) {
			AdUserInfo.getInstance().setMid(mid);
		}
	}

	/**
	 * 序列化字符串
	 * 
	 * @return String
	 * */
	public String toJsonString() {
		// Only eight fields are written; vid, cid, requestId and the maps are not, and org.json
		// drops keys whose value is null.
		JSONObject json = new JSONObject();
		String result = null;
		try {

			json.put("adType", adType);
			json.put("uin", uin);
			json.put("loginCookie", loginCookie);
			json.put("fmt", fmt);
			json.put("sdtfrom", sdtfrom);
			json.put("platform", platform);
			json.put("pu", pu);
			json.put("guid", guid);

			result = json.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Null if serialization threw.
		return result;
	}

	/**
	 * 转化AdRequest
	 * 
	 * @return AdRequest
	 * */
	public static AdRequest fromString(String temp) {
		AdRequest adRequest = null;
		JSONObject json = null;
		if (temp != null) {
			try {
				json = new JSONObject(temp);
				// A placeholder request with empty vid and cid and adType 1; its requestId is new,
				// not the saved one.
				adRequest = new AdRequest("", "", 1);

				if(json.has("adType")) {
					adRequest.setAdType(json.getInt("adType"));
				}

				if(json.has("uin")) {
					// Values go through the setters, so AdUserInfo and the AdMonitor get the
					// restored uin, cookie, pu and guid as a side effect.
					adRequest.setUin(json.getString("uin"));
				}

				if(json.has("loginCookie")) {
					adRequest.setLoginCookie(json.getString("loginCookie"));
				}

				if(json.has("fmt")) {
					adRequest.setFmt(json.getString("fmt"));
				}

				if(json.has("sdtfrom")) {
					adRequest.setSdtfrom(json.getString("sdtfrom"));
				}

				if(json.has("platform")) {
					adRequest.setPlatform(json.getString("platform"));
				}

				if(json.has("pu")) {
					adRequest.setPu(json.getInt("pu"));
				}

				if(json.has("guid")) {
					adRequest.setGuid(json.getString("guid"));
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Any parse or type error discards the partly built request and returns null; null
				// input also returns null.
				adRequest = null;
			}
		}
		return adRequest;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("AdRequest[")
		.append("vid=").append(vid)
		.append(",cid=").append(cid)
		.append(",fmt=").append(fmt)
		.append(",id=").append(requestId)
		.append(",dtype=").append(dtype)
		.append(",adType=").append(adType)

		.append(",uin=").append(uin)
		.append(",guid=").append(guid)
		.append(",loginCookie=").append(loginCookie)

		.append(",pu=").append(pu)
		.append(",live=").append(live)

		.append(",playMode=").append(playMode)
		.append(",vDura=").append(videoDura)
		.append(",offline=").append(offline)
		.append(",appInfoMap=").append(appInfoMap)
		.append(",requestInfoMap=").append(requestInfoMap)

		.append(",reportInfoMap=").append(reportInfoMap).append("]");

		return sb.toString();
	}

	public AdMonitor getAdMonitor() {
		return adMonitor;
	}
}
