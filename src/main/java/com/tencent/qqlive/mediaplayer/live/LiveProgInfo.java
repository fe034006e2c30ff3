package com.tencent.qqlive.mediaplayer.live;

/**
 * A live program as the live CGI describes it: its play url and backups, stream format (1 flv,
 * 2 hls), whether it is paid and whether the user paid, and how long it may be watched (s).
 */
public class LiveProgInfo {
	private String playUrl;
	private String[] backupUrls;
	private int format;
	private int needPay;
	private int isPay;
	private long playTime;

	public String getPlayUrl() {
		return playUrl;
	}

	public String[] getBackupUrls() {
		return backupUrls;
	}

	public int getFormat() {
		return format;
	}

	public int getNeedPay() {
		return needPay;
	}

	public int getIsPay() {
		return isPay;
	}

	public long getPlayTime() {
		return playTime;
	}
}
