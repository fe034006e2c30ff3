package com.tencent.qqlive.mediaplayer.vodcgi;

import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import java.util.ArrayList;

/**
 * A video as the video info CGI (getvinfo) and the key CGI (getvkey) describe it: the files,
 * their sections, the CDN urls to fetch them from, the logos to draw and the error if any.
 */
public class VideoInfo extends TVK_NetVideoInfo {

	/** One file section of a video in several parts. */
	public static class Section {
		private double duration;
		private int size;
		private String fileName;
		private String keyId;
		private String vkey;
		private int index;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public double getDuration() {
			return duration;
		}

		public void setDuration(double duration) {
			this.duration = duration;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getKeyId() {
			return keyId;
		}

		public void setKeyId(String keyId) {
			this.keyId = keyId;
		}

		public String getVkey() {
			return vkey;
		}

		public void setVkey(String vkey) {
			this.vkey = vkey;
		}
	}

	/** HLS part of a CDN url: path suffix, key and stream type. */
	public static class HlsNode {
		private String pt;
		private int st;
		private String hlsKey;
		private String stype;

		public String getPt() {
			return pt;
		}

		public void setPt(String pt) {
			this.pt = pt;
		}

		public int getSt() {
			return st;
		}

		public void setSt(int st) {
			this.st = st;
		}

		public String getHlsKey() {
			return hlsKey;
		}

		public void setHlsKey(String hlsKey) {
			this.hlsKey = hlsKey;
		}

		public String getStype() {
			return stype;
		}

		public void setStype(String stype) {
			this.stype = stype;
		}
	}

	/** One CDN url the video can be fetched from. */
	public static class ReferUrl {
		private String url;
		private int dt;
		private int dtc;
		private int vt;
		private String path;
		private String spip;
		private int spport;
		private HlsNode hlsNode;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setDt(int dt) {
			this.dt = dt;
		}

		public void setDtc(int dtc) {
			this.dtc = dtc;
		}

		public void setVt(int vt) {
			this.vt = vt;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setSpip(String spip) {
			this.spip = spip;
		}

		public void setSpport(int spport) {
			this.spport = spport;
		}

		public HlsNode getHlsNode() {
			return hlsNode;
		}

		public void setHlsNode(HlsNode hlsNode) {
			this.hlsNode = hlsNode;
		}
	}

	/** One format (definition) the video is offered in. */
	public static class ReferFormat {
		private int id;
		private String name;
		private String defnName;
		private int sl;
		private int vip;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setDefnName(String defnName) {
			this.defnName = defnName;
		}

		public void setSl(int sl) {
			this.sl = sl;
		}

		public void setVip(int vip) {
			this.vip = vip;
		}
	}

	private ArrayList<Section> sectionList;
	private ArrayList<ReferUrl> referUrls = new ArrayList<ReferUrl>();
	private ArrayList<ReferFormat> referFormats = new ArrayList<ReferFormat>();
	private ArrayList<Logo> logoList = new ArrayList<Logo>();
	private SparseArray<String> downloadHosts = new SparseArray<String>();

	public ArrayList<Section> getSectionList() {
		return sectionList;
	}

	public void addSection(Section section) {
		if (sectionList == null) {
			sectionList = new ArrayList<Section>();
		}
		sectionList.add(section);
	}

	public ArrayList<ReferUrl> getReferUrls() {
		return referUrls;
	}

	public void addReferUrl(int index, ReferUrl url) {
		referUrls.add(Math.min(Math.max(index, 0), referUrls.size()), url);
	}

	public void addReferFormat(ReferFormat format) {
		referFormats.add(format);
	}

	public void addLogo(Logo logo) {
		logoList.add(logo);
	}
	public void addVideoDownloadHostItem(int index, String host) {
		downloadHosts.put(index, host);
	}

	/** Base url of the files: the first CDN url. */
	public String getBaseUrl() {
		return referUrls.isEmpty() ? "" : referUrls.get(0).getUrl();
	}

	/** All CDN urls with the file name, first one first. */
	public String[] getCdnUrls() {
		String[] urls = new String[referUrls.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = referUrls.get(i).getUrl() + (fileName == null ? "" : fileName);
		}
		return urls;
	}

	public boolean isHls() {
		return !referUrls.isEmpty() && referUrls.get(0).getHlsNode() != null;
	}

	/** The m3u8 url of the first CDN. */
	public String getHlsUrl() {
		if (!isHls()) {
			return "";
		}
		HlsNode node = referUrls.get(0).getHlsNode();
		return referUrls.get(0).getUrl() + (node.getPt() == null ? "" : node.getPt());
	}

	private String fileName;
	private int duration;
	private int st;
	private String vkey;

	public String getVid() {
		return vid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	private String[] backupUrls;
	private String bitrate;
	private int format;
	private String level;
	private String playUrl;
	private int prePlayTime;
	private String response;
	private String sha;
	private int subErrorCode;
	private int videoType;
	private int mExem;
	private String clipInfoXml;
	private String[] clipUrls;
	private int danmuState;
	private int dlType;
	private int drm;
	private int enc;
	private int errCode;
	private String errMsg;
	private String exInfo;
	private String exMsg;
	private int failType;
	private long fileSize;
	private boolean hasBase;
	private int iflag;
	private boolean isHevc;
	private int logoHeight;
	private boolean logoShow;
	private int logoWidth;
	private int logoX;
	private int logoY;
	private int payCh;
	private String sp;
	private String targetId;
	private String token;
	private int type;
	private String vid;
	private int videoHeight;
	private int videoWidth;
	private String wanIP;
	private String mLnk;
	private String mPLString;
	private int mPLType;
	private String mTitle;

	public String[] getBackupUrls() {
		return backupUrls;
	}

	public String getBitrate() {
		return bitrate;
	}

	public int getDuration() {
		return duration;
	}

	public int getFormat() {
		return format;
	}

	public String getLevel() {
		return level;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public int getPrePlayTime() {
		return prePlayTime;
	}

	public String getResponse() {
		return response;
	}

	public String getSha() {
		return sha;
	}

	public int getSt() {
		return st;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public int getVideoType() {
		return videoType;
	}

	public String getVkey() {
		return vkey;
	}

	public int getmExem() {
		return mExem;
	}

	public void setBackupUrls(String[] backupUrls) {
		this.backupUrls = backupUrls;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public void setClipInfoXml(String clipInfoXml) {
		this.clipInfoXml = clipInfoXml;
	}

	public void setClipUrls(String[] clipUrls) {
		this.clipUrls = clipUrls;
	}

	public void setDanmuState(int danmuState) {
		this.danmuState = danmuState;
	}

	public void setDlType(int dlType) {
		this.dlType = dlType;
	}

	public void setDrm(int drm) {
		this.drm = drm;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEnc(int enc) {
		this.enc = enc;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public int getErrorCode() {
		return errCode;
	}

	public String getErrorMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	public void setExMsg(String exMsg) {
		this.exMsg = exMsg;
	}

	public void setFailType(int failType) {
		this.failType = failType;
	}


	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setHasBase(boolean hasBase) {
		this.hasBase = hasBase;
	}

	public void setIflag(int iflag) {
		this.iflag = iflag;
	}

	public void setIsHevc(boolean isHevc) {
		this.isHevc = isHevc;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLogoHeight(int logoHeight) {
		this.logoHeight = logoHeight;
	}

	public void setLogoShow(boolean logoShow) {
		this.logoShow = logoShow;
	}

	public void setLogoWidth(int logoWidth) {
		this.logoWidth = logoWidth;
	}

	public void setLogoX(int logoX) {
		this.logoX = logoX;
	}

	public void setLogoY(int logoY) {
		this.logoY = logoY;
	}

	public void setPayCh(int payCh) {
		this.payCh = payCh;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setPrePlayTime(int prePlayTime) {
		this.prePlayTime = prePlayTime;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setSha(String sha) {
		this.sha = sha;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVkey(String vkey) {
		this.vkey = vkey;
	}

	public void setWanIP(String wanIP) {
		this.wanIP = wanIP;
	}

	public void setmExem(int mExem) {
		this.mExem = mExem;
	}

	public void setmLnk(String mLnk) {
		this.mLnk = mLnk;
	}

	public void setmPLString(String mPLString) {
		this.mPLString = mPLString;
	}

	public void setmPLType(int mPLType) {
		this.mPLType = mPLType;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
}
