/*
 * Configures the stat library once per process and lazily provides the shared reported-info object
 * used by every report. Debug mode sends events instantly; otherwise the configured strategy picks
 * instant or app-launch sending.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.omg.stat.StatConfig;
import com.tencent.omg.stat.StatReportStrategy;
import com.tencent.omg.stat.StatSpecifyReportedInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

public class StatInitializer {

	/**
	 * Set on the first init call; later calls return at once.
	 */
	public static boolean initialized = false;
	private static StatSpecifyReportedInfo reportedInfo = null;

	/**
	 * Synchronized so concurrent first callers get one shared instance, created lazily and reused
	 * afterwards.
	 */
	public static synchronized StatSpecifyReportedInfo getReportedInfo()
    {
        if(reportedInfo == null)
        {
            reportedInfo = new StatSpecifyReportedInfo();
            reportedInfo.setAppKey("YOUR_APP_KEY");
        }
        return reportedInfo;
    }
	
	public static void init(Context context, boolean debugMode) {
		if (!initialized) {
			initialized = true;
		} else {
			return;
		}
		StatConfig.setInstallChannel(String.valueOf(DeviceInfo.getChannelId(context)));
		StatConfig.setMaxStoreEventCount(100000);
		StatConfig.setMaxSendRetryCount(3);
		StatConfig.setMaxBatchReportCount(30);
		// The device id serves as the custom user id.
		StatConfig.setCustomUserId(context, DeviceInfo.getDeviceId(context));
		StatConfig.setAutoExceptionCaught(false);
		// Automatic exception capture is turned off in both branches.
		if (debugMode) {
			StatConfig.setDebugEnable(true);
			StatConfig.setAutoExceptionCaught(false);
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(false);
			
			// Value 1 means instant sending and 2 means sending at app launch; any other value
			// leaves the library's default strategy.
			if (1 == MediaPlayerConfig.PlayerConfig.mta_report_strategy) {
				StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
				
			} else if (2 == MediaPlayerConfig.PlayerConfig.mta_report_strategy) {
				StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
			}
		}
	}
}
