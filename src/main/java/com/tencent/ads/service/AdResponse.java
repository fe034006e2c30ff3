package com.tencent.ads.service;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.view.AdRequest;

/**
 * The ad server's answer to a request: the ads in play order, with the ids the reports need.
 */
public class AdResponse {
	private final AdRequest adRequest;
	private AdItem[] adItemArray;
	private String vid;
	private String cid;
	private String aid = "";
	private String oaid = "";
	private String tpid = "";
	private int videoDuration;
	private boolean preload;

	public AdResponse(AdRequest adRequest) {
		this.adRequest = adRequest;
		if (adRequest != null) {
			this.vid = adRequest.getVid();
			this.cid = adRequest.getCid();
		}
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public String getRequestId() {
		return adRequest == null ? "" : adRequest.getRequestId();
	}

	public AdItem[] getAdItemArray() {
		return adItemArray;
	}

	public void setAdItemArray(AdItem[] adItemArray) {
		this.adItemArray = adItemArray;
	}

	public String getVid() {
		return vid;
	}

	public String getCid() {
		return cid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getOaid() {
		return oaid;
	}

	public void setOaid(String oaid) {
		this.oaid = oaid;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public boolean isPreload() {
		return preload;
	}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}
}
