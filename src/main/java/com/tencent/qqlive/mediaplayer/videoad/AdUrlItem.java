package com.tencent.qqlive.mediaplayer.videoad;

/**
 * One ad video to play in a row: its url (remote or cached file) and length in seconds.
 */
public class AdUrlItem {
	private String url;
	private int duration;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
