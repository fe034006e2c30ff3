/*
 * Sends a custom key-value event to the stat service, merging the common device and app
 * parameters, the decoder config id and caller pairs; any exception from the send is swallowed.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

public class EventReporter {

	public static synchronized void trackEvent(String event_name,
			String... keyValues) {
		ReportParams r = new ReportParams(ReportCommonParams.create().getProperties());
		r.put("config_id",DecoderSelector.getConfigId());
		// keyValues holds alternating keys and values; a trailing unpaired key is ignored
		if (keyValues != null && keyValues.length >= 2) {
			// Rounding the length down to even keeps i + 1 in bounds, e.g. length 5 gives limit 4,
			// so pairs (0,1) and (2,3) are read.
			for (int i = 0; i < (keyValues.length / 2) * 2; i += 2) {
				String key = keyValues[i];
				String value = keyValues[i + 1];
				// A pair with a null key or a null value is dropped, and the rest are still added.
				if (key != null && value != null) {
					r.put(key, value);
				}
			}
		}
		try {
			StatServiceImpl.trackCustomKVEvent(
					TencentVideo.getApplicationContext(), event_name, r.getProperties(), StatInitializer.getReportedInfo());

		} catch (Exception e) {
		}
	}

}
