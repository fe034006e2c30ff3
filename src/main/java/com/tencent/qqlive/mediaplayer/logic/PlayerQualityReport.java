package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.qualityreport.ReportDiskCache;

/**
 * Start of the quality reports: readies the disk store that keeps the reports not yet sent.
 */
public class PlayerQualityReport {
	public static void initReport() {
		if (TencentVideo.getApplicationContext() != null) {
			ReportDiskCache.init(TencentVideo.getApplicationContext());
		}
	}
}
