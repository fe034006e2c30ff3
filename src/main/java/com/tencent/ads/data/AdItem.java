package com.tencent.ads.data;

/**
 * One ad of an ad answer: its order number, main report, other report urls, tracking SDK urls
 * and its video.
 */
public class AdItem {
	private int lcount;
	private ReportItem reportItem;
	private ReportItem[] reportUrlOther;
	private ReportItem[] reportSdkItem;
	private AdVideoItem videoItem;

	public int getLcount() {
		return lcount;
	}

	public void setLcount(int lcount) {
		this.lcount = lcount;
	}

	public ReportItem getReportItem() {
		return reportItem;
	}

	public void setReportItem(ReportItem reportItem) {
		this.reportItem = reportItem;
	}

	public ReportItem[] getReportUrlOther() {
		return reportUrlOther;
	}

	public void setReportUrlOther(ReportItem[] reportUrlOther) {
		this.reportUrlOther = reportUrlOther;
	}

	public ReportItem[] getReportSdkItem() {
		return reportSdkItem;
	}

	public void setReportSdkItem(ReportItem[] reportSdkItem) {
		this.reportSdkItem = reportSdkItem;
	}
	public AdVideoItem getVideoItem() {
		return videoItem;
	}

	public void setVideoItem(AdVideoItem videoItem) {
		this.videoItem = videoItem;
	}
}
