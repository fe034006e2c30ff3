package com.tencent.ads.service;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One report ping: a GET of url with params, or a POST of body; retried from the queue when it
 * fails, counting its tries.
 */
public class PingRequest {
	private static final AtomicInteger nextTaskId = new AtomicInteger(1);

	/** Request id of the ad request the ping belongs to, sent along with it. */
	public String requestId;
	private final int taskId = nextTaskId.getAndIncrement();
	private String url;
	private Map<String, String> params;
	private Map<String, String> headers;
	private String body;
	private boolean post;
	private boolean async;
	private int repeatCount;

	public int getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	public void setPost(boolean post) {
		this.post = post;
	}
	public void setAsync(boolean async) {
		this.async = async;
	}

	/** Pings are retried, tagged with their try count. */
	public boolean isRepeatable() {
		return true;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	void increaseRepeatCount() {
		repeatCount++;
	}

	/** Readies the ping to be sent again: the url built with its params on the first try. */
	public void prepare() {
		if (params != null && !params.isEmpty() && url != null) {
			url = com.tencent.ads.network.NetworkUtils.buildUrl(url, params, headers, requestId);
			params = null;
		}
	}
}
