/*
 * Download step for video data saved to disk: the URLs it gets are written to the stored file
 * path. On error the caller is notified first, then the quality reporter is filled in and sent.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class DownloadVideoFileCallback extends DownloadCallBackBase<TIMCallBack> {
	private String filePath;
	private QualityReportHelper reporter;

	DownloadVideoFileCallback(TIMVideo video, TIMCallBack callBack, String filePath, QualityReportHelper reporter) {
		super(callBack);
		this.filePath = filePath;
		this.reporter = reporter;
	}

	@Override
	public final void onError(int code, String desc) {
		this.callback.onError(code, desc);
		this.reporter.init(code, desc);
		this.reporter.report();
	}

	@Override
	public final void onUrls(List<String> urls) {
		IMMsfCoreProxy.get().downloadToFile(urls, this.filePath, this.callback, this.reporter);
	}
}
