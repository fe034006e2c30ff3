package com.tencent.ads.data;

/**
 * A ticker (scrolling text) ad shown over the video from a start time for a while.
 */
public class AdTickerInfo {
	private String text;
	private long startTime;
	private long duration;

	public String getText() {
		return text;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}
}
