package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.http.toolbox.HurlStack;

import java.io.IOException;

/**
 * Fetches a config CGI's answer synchronously (called on the player's pool threads).
 */
public class CgiClient {
	/**
	 * @param reqTag the report id of the request, for the logs
	 * @return the body; IOException when the server does not answer 2xx
	 */
	public static String fetch(int reqTag, String url) throws IOException {
		int[] status = new int[1];
		String[] contentType = new String[1];
		byte[] body = new HurlStack().perform(0, url, null, null, status, contentType);
		if (status[0] < 200 || status[0] > 299) {
			throw new IOException("cgi " + reqTag + " HTTP " + status[0]);
		}
		return new String(body, "UTF-8");
	}
}
