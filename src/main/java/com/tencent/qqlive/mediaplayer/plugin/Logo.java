package com.tencent.qqlive.mediaplayer.plugin;

/**
 * A logo to draw over the video: where, how big, how opaque, and the image url with its md5.
 */
public class Logo {
	private int alpha;
	private int height;
	private int id;
	private String url;
	private int width;
	private int x;
	private int y;
	private boolean show;
	private String md5;
	private String surl;

	public int getAlpha() {
		return alpha;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	/** The image's md5, the key it is checked and cached under. */
	public String getKey() {
		return md5;
	}

	/** File name the image is saved under. */
	public String getName() {
		return "logo_" + id + ".png";
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isShow() {
		return show;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
