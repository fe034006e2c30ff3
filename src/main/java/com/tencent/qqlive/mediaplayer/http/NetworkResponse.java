package com.tencent.qqlive.mediaplayer.http;

/**
 * What the server answered: status and body.
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;

	public NetworkResponse(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data;
	}
}
