package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

/**
 * Runs ad requests on their own thread and tells their listeners.
 */
public class AdService {
	private static final AdService instance = new AdService();

	public static AdService getInstance() {
		return instance;
	}

	/** Starts the request on its own thread. */
	public void requestAd(AdLoad adLoad) {
		new AdLoadThread(this, adLoad).start();
	}

	/** Does the request on this thread and tells its listener, unless it was canceled. */
	public void loadAd(AdLoad adLoad) {
		AdResponse response = adLoad.doRequest();
		AdRequestListener listener = adLoad.getListener();
		if (adLoad.isCanceled() || listener == null) {
			return;
		}
		if (response != null) {
			adLoad.getAdRequest().setAdResponse(response);
			listener.onResponse(response);
		} else {
			ErrorCode error = adLoad.getErrorCode();
			listener.onFailed(error != null ? error : new ErrorCode(ErrorCode.EC_NETWORK, "no answer"));
		}
	}
}
