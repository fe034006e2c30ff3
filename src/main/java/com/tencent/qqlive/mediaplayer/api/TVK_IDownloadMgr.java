package com.tencent.qqlive.mediaplayer.api;

/**
 * The SDK's download manager, as seen by the download proxy.
 */
public interface TVK_IDownloadMgr {
	/** Told of a download task's progress and end. */
	interface ICallBackListener {
	}
}
