package com.tencent.ads.data;

/**
 * A report url of an ad and when (ms of ad play) it is due; pinged once sent.
 */
public class ReportItem {
	private final String url;
	private final int reportTime;
	private boolean pinged;

	public ReportItem(String url, int reportTime) {
		this.url = url;
		this.reportTime = reportTime;
	}

	public String getUrl() {
		return url;
	}

	public int getReportTime() {
		return reportTime;
	}

	public boolean isPinged() {
		return pinged;
	}

	public void setPinged(boolean pinged) {
		this.pinged = pinged;
	}
}
