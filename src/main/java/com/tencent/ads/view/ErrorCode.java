package com.tencent.ads.view;

/**
 * Why no ad could be shown: a code and a message.
 */
public class ErrorCode {
	/** The ad server did not answer or its answer could not be read. */
	public static final int EC_NETWORK = 101;
	/** The ad server answered that there is no ad for this video. */
	public static final int EC_NO_AD = 200;

	private final int code;
	private final String msg;

	public ErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
