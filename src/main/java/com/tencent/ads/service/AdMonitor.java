package com.tencent.ads.service;

/**
 * What the monitoring report of an ad request carries: request id, video, play unit and whether
 * the video plays offline.
 */
public class AdMonitor {
	private String requestId;
	private String vid;
	private int pu;
	private String offline;

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setPu(int pu) {
		this.pu = pu;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}
}
