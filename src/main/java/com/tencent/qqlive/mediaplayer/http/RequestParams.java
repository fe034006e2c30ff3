package com.tencent.qqlive.mediaplayer.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a POST, in the order put.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			params.putAll(source);
		}
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public Map<String, String> getParamsMap() {
		return params;
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
