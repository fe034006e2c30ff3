package com.tencent.ads.data;

import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.ErrorCode;

/**
 * A preloaded ad request and what came of it: the answer or the error.
 */
public class AdLoadTask {
	private final String requestId;
	private AdResponse adResponse;
	private ErrorCode errorCode;

	public AdLoadTask(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
}
