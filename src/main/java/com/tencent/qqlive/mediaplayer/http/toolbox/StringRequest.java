package com.tencent.qqlive.mediaplayer.http.toolbox;

import com.tencent.qqlive.mediaplayer.http.Request;
import com.tencent.qqlive.mediaplayer.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is the body as text.
 */
public class StringRequest extends Request<String> {
	private final Response.Listener<String> listener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected String parseResponse(byte[] body, String charset) {
		try {
			return new String(body, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
