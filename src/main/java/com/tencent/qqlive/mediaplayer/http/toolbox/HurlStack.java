package com.tencent.qqlive.mediaplayer.http.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Does one HTTP exchange with HttpURLConnection.
 */
public class HurlStack {
	private static final int TIMEOUT_MS = 15000;

	/** Body of the answer; IOException with the status when it is not 2xx. */
	public byte[] perform(int method, String url, Map<String, String> headers, Map<String, String> params,
			int[] statusOut, String[] contentTypeOut) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (method == 1) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder body = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
					}
				}
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			statusOut[0] = status;
			contentTypeOut[0] = conn.getContentType();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
