package com.tencent.ads.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The video of an ad: its id, urls, length in seconds, size, definition and codec, and whether it
 * is already cached on the device (then savePath holds it).
 */
public class AdVideoItem {
	private String vid;
	private final List<String> urlList = new ArrayList<String>();
	private int duration;
	private long fileSize;
	private String definition;
	private String codeFormat;
	private int codeRate;
	private boolean cache;
	private String savePath;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public List<String> getUrlList() {
		return urlList;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getCodeFormat() {
		return codeFormat;
	}

	public void setCodeFormat(String codeFormat) {
		this.codeFormat = codeFormat;
	}

	public int getCodeRate() {
		return codeRate;
	}

	public void setCodeRate(int codeRate) {
		this.codeRate = codeRate;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
