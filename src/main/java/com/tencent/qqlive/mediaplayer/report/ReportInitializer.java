/*
 * Starts stat configuration on a background pool thread, then sets up quality reporting on the
 * calling thread.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.wrapper.PlayerWrapperConfig;

public class ReportInitializer {
	public static void init(final Context context) {
		try {
			// A failure to schedule the task is swallowed.
			ThreadPools.executor.execute(new Runnable() {

				@Override
				public void run() {
					StatInitializer.init(context.getApplicationContext(),
							PlayerWrapperConfig.debugMode);
				}
			});
		} catch (Throwable e) {
		}
		
		// Runs right away, possibly before stat setup on the pool thread has finished.
		PlayerQualityReport.initReport();
	}
}
