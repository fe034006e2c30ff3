// Stand-in for the MMA (third-party ad measurement) SDK's AdConfigManager. Not shipped: it keeps
// the config it is given and answers tracking urls unchanged (no signing by the measurement
// vendor).
package com.tencent.ads.mma.api;

import android.content.Context;

public class AdConfigManager {
	private static final AdConfigManager instance = new AdConfigManager();
	private String config = "";

	public static AdConfigManager getInstance() {
		return instance;
	}

	public void initialize(Context context, String config) {
		this.config = config == null ? "" : config;
	}

	public String getTrackingUrl(String url) {
		return url;
	}
}
