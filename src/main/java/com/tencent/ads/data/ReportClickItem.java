package com.tencent.ads.data;

/**
 * A url to ping when the ad is clicked: clickType 1 for a click of the ad itself, reportType 1
 * for an API ping (else a tracking SDK ping).
 */
public class ReportClickItem {
	private final String url;
	private final int clickType;
	private final int reportType;

	public ReportClickItem(String url, int clickType, int reportType) {
		this.url = url;
		this.clickType = clickType;
		this.reportType = reportType;
	}

	public String getUrl() {
		return url;
	}

	public int getClickType() {
		return clickType;
	}

	public int getReportType() {
		return reportType;
	}
}
