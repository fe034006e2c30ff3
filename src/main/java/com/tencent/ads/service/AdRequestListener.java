package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

/**
 * Told how an ad request went.
 */
public interface AdRequestListener {
	void onResponse(AdResponse response);

	void onFailed(ErrorCode errorCode);
}
