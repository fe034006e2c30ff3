/*
 * Wraps one VideoInfo as the TimecostReport returned by VodPlayManager.getTimecostReport.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.httpproxy.apiinner.TimecostReport;

public class VodTimecostReport implements TimecostReport
{
	private VideoInfo videoInfo;

	public VodTimecostReport(VideoInfo videoInfo)
	{
		this.videoInfo = videoInfo;
	}

}
