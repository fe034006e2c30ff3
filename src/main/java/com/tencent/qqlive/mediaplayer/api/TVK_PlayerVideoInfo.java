package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The video the app asks to play: its play type (1 live, 2 on demand...), id and cover id, with
 * the extra config and ad/report parameters the app gives along.
 */
public class TVK_PlayerVideoInfo {
	private int playType;
	private String vid;
	private String cid;
	private final Map<String, String> configMap = new HashMap<String, String>();
	private final Map<String, Object> adParamsMap = new HashMap<String, Object>();
	private final Map<String, String> adReportInfoMap = new HashMap<String, String>();
	private final Map<String, String> adRequestParamMap = new HashMap<String, String>();
	private final Map<String, String> extraRequestParamsMap = new HashMap<String, String>();

	public TVK_PlayerVideoInfo() {
	}

	public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
		this.playType = playType;
		this.vid = vid;
		this.cid = cid;
	}

	public int getPlayType() {
		return playType;
	}

	public String getVid() {
		return vid;
	}

	public String getCid() {
		return cid;
	}

	public String getConfigMapValue(String key, String defValue) {
		String value = configMap.get(key);
		return value == null ? defValue : value;
	}

	public Map<String, String> getConfigMap() {
		return configMap;
	}

	public Map<String, Object> getAdParamsMap() {
		return adParamsMap;
	}

	public Map<String, String> getAdReportInfoMap() {
		return adReportInfoMap;
	}

	public Map<String, String> getAdRequestParamMap() {
		return adRequestParamMap;
	}

	public Map<String, String> getExtraRequestParamsMap() {
		return extraRequestParamsMap;
	}
}
